/*
 * Fails each request before it is sent when NetworkMonitor reports no connection, throwing
 * NoNetworkConnectionException instead of proceeding down the OkHttp chain.
 */
package com.dalrolio.android.api.interceptors

import com.dalrolio.android.utils.NetworkMonitor
import com.dalrolio.android.utils.NoNetworkConnectionException

import okhttp3.Interceptor
import okhttp3.Response

class NetworkStateInterceptor(val networkMonitor: NetworkMonitor):Interceptor{
    override fun intercept(chain: Interceptor.Chain?):Response{
        if(!networkMonitor.isConnected){
            throw NoNetworkConnectionException()
        }
        return chain!!.proceed(chain.request())
    }
}
