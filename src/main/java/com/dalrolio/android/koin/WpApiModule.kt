/*
 * Registers Koin singletons for WpApiRepository and for the Retrofit-backed WpApi. The WpApi
 * definition reads the environment from Datastore once, derives the base URL and client
 * credentials from it, and builds an OkHttp client whose interceptors wrap each request. Because
 * both are beans, the first resolution fixes that environment for the container's lifetime.
 */
package com.dalrolio.android.koin

import android.app.Application
import com.google.gson.Gson
import com.dalrolio.android.api.AuthApi
import com.dalrolio.android.api.WpApi
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.api.interceptors.NetworkStateInterceptor
import com.dalrolio.android.api.interceptors.OAuthInterceptor
import com.dalrolio.android.api.interceptors.RequestHeadersInterceptor
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.utils.EnvironmentUtils
import com.dalrolio.android.utils.NetworkMonitor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module.applicationContext
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object WpApiModule {

    fun getModule() = applicationContext{

        // Every constructor argument comes from get(), so each listed dependency needs its own
        // definition in the container or resolution fails when this bean is first requested.
        bean {
            WpApiRepository(
                    analyticsManager = get(),
                    categoryDao = get(),
                    datastore = get(),
                    downloadedItemDao = get(),
                    editDao = get(),
                    productDao = get(),
                    wpClient = get())
        }

        bean {
            getWpApi(
                    application = androidApplication(),
                    authApi = get(),
                    datastore = get(),
                    gson = get(),
                    networkMonitor = get())
        } bind WpApi::class
    }

    private fun getWpApi(application: Application, authApi: AuthApi, datastore: Datastore, gson: Gson, networkMonitor: NetworkMonitor): WpApi {
        val appId = application.packageName
        val environment = datastore.environment

        val domain = EnvironmentUtils.getApiDomain(environment)
        val clientId = EnvironmentUtils.getClientId(environment)
        val clientSecret = EnvironmentUtils.getClientSecret(environment)

        // OkHttp runs application interceptors in the order they are added, so the network-state
        // check runs before header injection, which runs before the OAuth step.
        val httpClient = OkHttpClient.Builder()
                .addInterceptor (NetworkStateInterceptor(networkMonitor))
                .addInterceptor(RequestHeadersInterceptor(true, appId, datastore, null, clientId, clientSecret))
                .addInterceptor(OAuthInterceptor(application, datastore, authApi))
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

        // Retrofit rejects a base URL whose path does not end in a slash, so the domain must meet
        // that rule. RxJava calls are subscribed on the io scheduler by default.
        return Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient.build())
                .build()
                .create(WpApi::class.java)
    }

}
