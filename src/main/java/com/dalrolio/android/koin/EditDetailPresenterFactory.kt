/*
 * Builds an EditDetailPresenter for Koin, resolving its Datastore and WpApiRepository from the
 * Koin context reached through the application context.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.ui.edit.detail.EditDetailPresenter
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class EditDetailPresenterFactory(private val applicationContext: Context) : Function1<ParameterProvider, EditDetailPresenter> {
    override fun invoke(parameters: ParameterProvider): EditDetailPresenter {
        val koinContext = applicationContext.koinContext
        // Each dependency is resolved with an empty parameter map, and its candidate definitions
        // are found by searching the bean registry for that class.
        return EditDetailPresenter(koinContext.resolveInstance<Datastore>(Datastore::class, { emptyMap() }, {
            koinContext.beanRegistry.searchAll(Datastore::class)
        }), koinContext.resolveInstance<WpApiRepository>(WpApiRepository::class, { emptyMap() }, {
            koinContext.beanRegistry.searchAll(WpApiRepository::class)
        }))
    }
}
