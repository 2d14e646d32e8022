package com.dalrolio.android.api.interceptors

import android.app.Activity
import android.app.Application
import android.content.Intent

import com.dalrolio.android.api.AuthApi
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.models.AuthInfo
import com.dalrolio.android.ui.intro.IntroActivity
import com.dalrolio.android.utils.EnvironmentUtils

import java.io.IOException
import java.lang.ref.WeakReference

import okhttp3.Interceptor
import okhttp3.Response

class OAuthInterceptor(application: Application, val datastore:Datastore, private val authApi: AuthApi): Interceptor {
    /**
     * If the application has been collected, the redirect to the intro screen is skipped.
     */
    val weakApplication = WeakReference(application)
    override fun intercept(chain: Interceptor.Chain?): Response {
        // Get the request from the chain.
        val request = chain?.request()
        //proceed with the request
        val response = chain?.proceed(request!!)

        //the statusCode for an expired token is 401
        // check if the request is made and the response is 401 then refresh the
        // access token and change the request object with the new token
        if (response != null && response.code() == 401) {
            // Only a 401 triggers this. The refresh runs synchronously on the calling OkHttp
            // thread through blockingGet.
            val newAuthInfo = try { refreshToken() } catch (e: IOException) { response.close(); throw e }
            var accessToken = newAuthInfo?.accessToken
            // This is stored even when null, so a refused refresh clears saved auth. Later
            // refreshes then return null without calling the API.
            datastore.authInfo = newAuthInfo
            //make a new request by using the existing request and changing the headers
            if(newAuthInfo != null && accessToken != null && accessToken.isNotEmpty()){
                val newRequestBuilder = request?.newBuilder()
                if (newRequestBuilder != null) {
                    // Removing first leaves the retried request with only the new bearer token,
                    // not the rejected one.
                    newRequestBuilder.removeHeader("Authorization")
                    newRequestBuilder.addHeader("Authorization", "Bearer ${newAuthInfo.accessToken}")
                    val newRequest = newRequestBuilder.build()
                    response.close()
                    // A single retry: a 401 on the retried request is returned without another
                    // refresh.
                    return chain!!.proceed(newRequest)
                }
            }else{
                // The refresh was refused or returned no token, so the app restarts at IntroActivity
                // with the task cleared. NEW_TASK is required when starting from a non-Activity
                // context.
                weakApplication.get()?.also{context ->
                    val mainIntent = Intent(context, IntroActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                    context.startActivity(mainIntent)
                    if(context is Activity){
                        context.finish()
                    }
                }
            }

        }

        // Non-401 responses, and 401s whose refresh failed, pass through unchanged.
        return response as Response
    }

    /**
     * Returns null when no auth is stored or the refresh is refused. The error is logged, and
     * rethrown only when the network failed.
     */
    private fun refreshToken():AuthInfo?{
        var authInfo:AuthInfo? = null
        val currentAuthInfo = datastore.authInfo
        if(currentAuthInfo != null){
            try {
                val environment: Int = datastore.environment
                authInfo =
                    authApi.tokenRefresh(EnvironmentUtils.getClientId(environment),
                        EnvironmentUtils.getClientSecret(environment), currentAuthInfo.refreshToken).blockingGet()
            }catch (e:Exception){
                DalroLioApp.logThrowable(Exception("authApi.tokenRefresh in OAuthInterceptor", e))
                // A refresh lost to the network fails this call and keeps the stored auth.
                (e.cause as? IOException)?.let { throw it }
            }
        }
        return authInfo
    }
}
