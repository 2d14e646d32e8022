/*
 * Gson fills these fields from a token response, with @SerializedName mapping snake_case JSON
 * keys; scope needs no tag because its key already matches.
 */
package com.dalrolio.android.models

import com.google.gson.annotations.SerializedName

data class AuthInfo(
        @SerializedName("access_token")
        val accessToken: String,
        @SerializedName("expires_in")
        val expiresIn: Int,
        @SerializedName("refresh_token")
        val refreshToken: String,
        val scope: String,
        @SerializedName("token_type")
        val tokenType: String
)
