/*
 * Builds a CourseDetailPresenter from the Koin context that owns this factory. It resolves a
 * Datastore and a WpApiRepository, each by type, with an empty property map and a deferred search
 * of all definitions for that type.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.ui.course.detail.CourseDetailPresenter

import org.koin.KoinContext
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class CourseDetailPresenterFactory(val applicationContext: Context) : Function1<ParameterProvider, CourseDetailPresenter> {
    /**
     * The ParameterProvider is never read, so call-site parameters do not affect the presenter
     * built.
     */
    override fun invoke(it: ParameterProvider): CourseDetailPresenter {
        val koinContext: KoinContext = applicationContext.koinContext
        // Datastore is resolved before WpApiRepository, matching the constructor's argument order.
        return CourseDetailPresenter(koinContext.resolveInstance<Datastore>( Datastore::class, CourseDetailDatastoreProperties, CourseDetailDatastoreAll(koinContext, Datastore::class)),
koinContext.resolveInstance<WpApiRepository>( WpApiRepository::class, CourseDetailRepositoryProperties, CourseDetailRepositoryAll(koinContext, WpApiRepository::class)))
    }
}
