/*
 * Declares GET calls for a user's app data and for the current user, each returned as an RxJava
 * Single.
 */
package com.dalrolio.android.api

import com.dalrolio.android.models.wp.MblAppData
import com.dalrolio.android.models.wp.WpUser

import io.reactivex.Single

import java.util.Date

import retrofit2.http.GET
import retrofit2.http.Query

interface WpApi {
    /**
     * cache defaults to the current time in milliseconds, so the URL differs per call.
     */
    @GET("app-data")
    fun getAppData(
            @Query("user_id") userId: Int,
            @Query("cache") noCache: Long = Date().time
    ): Single<MblAppData>

    @GET("wp-json/wp/v2/users/me")
    fun getUser():Single<WpUser>
}
