/*
 * Adds fixed client headers to every outgoing request, plus optional device, bearer and client
 * credential headers chosen by constructor values and Datastore state, then passes the rebuilt
 * request down the chain.
 */
package com.dalrolio.android.api.interceptors

import com.dalrolio.android.app.Datastore

import okhttp3.Interceptor
import okhttp3.Response

class RequestHeadersInterceptor(
               val isAuth: Boolean,
               val applicationId: String,
               val datastore: Datastore,
               val deviceUuid: String? = null,
               val clientId: String? = null,
               val clientSecret: String? = null):
    Interceptor{

    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain == null) {
            throw NullPointerException("Chain null in RequestHeaderInterceptor intercept")
        }
        // Get the request from the chain.
        val request = chain.request()

        // Read on each request, so the latest stored token is used. The builder's addHeader
        // appends rather than replaces, so four Accept headers are sent and headers already on the
        // request are kept.
        val accessToken = datastore.accessToken

        // Get the request builder.
        var newRequest = request.newBuilder()
            .addHeader("AppVersion", 367.toString())
            .addHeader("Platform", "Android")
            .addHeader("AppId", applicationId)
            .addHeader("Accept", "application/json")
            .addHeader("Accept", "text/plain")
            .addHeader("Accept", "text/html")
            .addHeader("Accept", "text/x-www-form-urlencoded")
        if(deviceUuid != null){
            newRequest = newRequest.addHeader("deviceId", deviceUuid)
        }
        // With isAuth false, no Authorization header is added even when a token is stored; a null
        // token also skips it.
        if (isAuth && accessToken != null) {
            newRequest = newRequest.addHeader("Authorization", "Bearer $accessToken")
        }
        if(clientId != null) {
            newRequest = newRequest.addHeader("client_id", clientId)
        }
        if(clientSecret != null) {
            newRequest = newRequest.addHeader("client_secret", clientSecret)
        }

        return chain.proceed(newRequest.build())
    }
}
