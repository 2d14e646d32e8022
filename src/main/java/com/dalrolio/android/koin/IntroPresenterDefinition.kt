package com.dalrolio.android.koin

import com.dalrolio.android.analytics.AnalyticsManager
import com.dalrolio.android.api.AuthApiRepository
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.ui.intro.IntroPresenter
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/**
 * Constructor arguments resolve in this order: analytics, datastore, auth API, then WP API. Each
 * lookup searches all definitions of its type with an empty parameter map; an instance of another
 * type throws ClassCastException.
 */
internal class IntroPresenterDefinition (private val applicationContext: Context) : Function1<ParameterProvider, IntroPresenter> {
    override operator fun invoke(it: ParameterProvider): IntroPresenter = IntroPresenter(applicationContext.koinContext.resolveInstance(AnalyticsManager::class, { emptyMap() }, { applicationContext.koinContext.beanRegistry.searchAll(AnalyticsManager::class) }), applicationContext.koinContext.resolveInstance(Datastore::class, { emptyMap() }, { applicationContext.koinContext.beanRegistry.searchAll(Datastore::class) }), applicationContext.koinContext.resolveInstance(AuthApiRepository::class, { emptyMap() }, { applicationContext.koinContext.beanRegistry.searchAll(AuthApiRepository::class) }), applicationContext.koinContext.resolveInstance(WpApiRepository::class, { emptyMap() }, { applicationContext.koinContext.beanRegistry.searchAll(WpApiRepository::class) }))
}
