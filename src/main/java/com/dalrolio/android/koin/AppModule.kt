/*
 * Builds the Koin module that supplies analytics, preference-backed storage, network monitoring, a
 * configured Gson and DAOs from the MblDatabase instance. AnalyticsManager and Datastore fetch
 * their collaborators from this same module through get, so each lookup happens when its
 * definition runs.
 */
package com.dalrolio.android.koin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dalrolio.android.analytics.AnalyticsManager
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.app.GsonAnnotationExclusionPolicy
import com.dalrolio.android.models.database.CategoryDao
import com.dalrolio.android.models.database.DownloadedItemDao
import com.dalrolio.android.models.database.EditDao
import com.dalrolio.android.models.database.MblDatabase
import com.dalrolio.android.models.database.ProductDao
import com.dalrolio.android.utils.LiveNetworkMonitor
import com.dalrolio.android.utils.LongTypeJsonAdapter
import com.dalrolio.android.utils.NetworkMonitor
import android.preference.PreferenceManager
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module.applicationContext

object AppModule {

    fun getModule() = applicationContext {
        // AnalyticsManager needs Datastore, which in turn needs the Gson definition declared
        // below.
        provide { AnalyticsManager(androidApplication(), get<Datastore>()) }
        // The bind call also registers the result under the CategoryDao type.
        provide { MblDatabase.getInstance(androidApplication()).categoryDao() } bind CategoryDao::class

        provide { Datastore(PreferenceManager.getDefaultSharedPreferences(androidApplication()), get<Gson>()) }

        provide { MblDatabase.getInstance(androidApplication()).downloadedItemDao() } bind DownloadedItemDao::class
        provide { MblDatabase.getInstance(androidApplication()).editDao() } bind EditDao::class

        // Reads the gson getter when this definition runs.
        provide { gson }
        provide { LiveNetworkMonitor(androidApplication()) } bind NetworkMonitor::class

        provide { MblDatabase.getInstance(androidApplication()).productDao() } bind ProductDao::class
    }

    /**
     * This is a custom getter, so every read builds a new Gson with the Long adapter and the
     * exclusion policy.
     */
    val gson: Gson get() = GsonBuilder()
            .registerTypeAdapter(Long::class.java, LongTypeJsonAdapter())
            .setExclusionStrategies(GsonAnnotationExclusionPolicy())
            .create()
}
