/*
 * Builds a DownloadListPresenter for Koin from a Datastore and a WpApiRepository, both looked up
 * in the Koin context reached through the application context.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.ui.downloads.DownloadListPresenter
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class DownloadListPresenterFactory(private val applicationContext: Context) : Function1<ParameterProvider, DownloadListPresenter> {
    override fun invoke(parameters: ParameterProvider): DownloadListPresenter {
        val koinContext = applicationContext.koinContext
        // Arguments go in constructor order, Datastore first; each is resolved with no parameters,
        // from every definition the bean registry holds for its class.
        return DownloadListPresenter(koinContext.resolveInstance<Datastore>(Datastore::class, { emptyMap() }, {
            koinContext.beanRegistry.searchAll(Datastore::class)
        }), koinContext.resolveInstance<WpApiRepository>(WpApiRepository::class, { emptyMap() }, {
            koinContext.beanRegistry.searchAll(WpApiRepository::class)
        }))
    }
}
