/*
 * Holds an account's profile, with the JSON key created mapping to createdTimestamp.
 */
package com.dalrolio.android.models.wp

import com.google.gson.annotations.SerializedName

data class MblUser(
    @SerializedName("created")
    val createdTimestamp: Long,
    val email: String,
    val glitterAccess: Boolean = false,
    val name: String
)
