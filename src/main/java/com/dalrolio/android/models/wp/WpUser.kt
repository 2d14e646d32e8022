/*
 * Models a user record whose avatarUrls map is bound to the JSON key avatar_urls through Gson's
 * SerializedName.
 */
package com.dalrolio.android.models.wp

import com.google.gson.annotations.SerializedName

import java.util.HashMap

/**
 * id, name and slug are required; avatarUrls may be null, and description, link and url default to
 * empty strings.
 */
data class WpUser(
    val id: Int,
    @SerializedName("avatar_urls") val avatarUrls: HashMap<String, String>? = null,
    val description: String = "",
    val link: String = "",
    val name: String,
    val slug: String,
    val url: String = ""
)
