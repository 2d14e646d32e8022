/*
 * Builds the Koin definitions for the authentication API: a singleton AuthApi made by getAuthApi
 * and an AuthApiRepository whose two constructor arguments come from the container. getAuthApi
 * reads the environment from Datastore when the bean is first created, so a later environment
 * change does not reach this client.
 */
package com.dalrolio.android.koin

import android.app.Application
import com.google.gson.Gson
import com.dalrolio.android.api.AuthApi
import com.dalrolio.android.api.AuthApiRepository
import com.dalrolio.android.api.interceptors.NetworkStateInterceptor
import com.dalrolio.android.api.interceptors.RequestHeadersInterceptor
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.utils.EnvironmentUtils
import com.dalrolio.android.utils.NetworkMonitor
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module.applicationContext
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object AuthApiModule {
    fun getModule() = applicationContext {
        bean {
            // The three get() calls resolve Datastore, Gson and NetworkMonitor by the parameter
            // types of getAuthApi.
            getAuthApi(androidApplication(), get(), get(), get())
        } bind AuthApi::class
        bean { AuthApiRepository(get(), get()) }
    }


    /**
     * Interceptors are applied in the order they are added.
     */
    private fun getAuthApi(application: Application, datastore: Datastore, gson: Gson, networkMonitor: NetworkMonitor) : AuthApi {
        val appPackageName = application.packageName
        val env = datastore.environment
        val baseUrl = EnvironmentUtils.getApiDomain(env)
        val clientId = EnvironmentUtils.getClientId(env)
        val clientSecret = EnvironmentUtils.getClientSecret(env)

        // Connect and read time out after 60 seconds; other OkHttp timeouts keep their defaults.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(NetworkStateInterceptor(networkMonitor))
            .addInterceptor(RequestHeadersInterceptor(true, appPackageName, datastore, null, clientId, clientSecret))
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)

        // createWithScheduler(Schedulers.io()) makes every returned Rx call subscribe on the io
        // scheduler, so callers need not add subscribeOn.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(okHttpClient.build())
            .build()

        // Retrofit generates the AuthApi implementation from the interface's annotations.
        return retrofit.create(AuthApi::class.java)
    }
}
