/*
 * Builds an AccountPresenter from the Koin context that owns this factory. It resolves a Datastore
 * and a WpApiRepository, each by type, with an empty property map and a deferred search of all
 * definitions for that type.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.ui.account.AccountPresenter

import org.koin.KoinContext
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class AccountPresenterFactory(val applicationContext: Context) : Function1<ParameterProvider, AccountPresenter> {
    /**
     * The ParameterProvider is never read, so call-site parameters do not affect the result.
     */
    override fun invoke(it: ParameterProvider): AccountPresenter {
        val koinContext: KoinContext = applicationContext.koinContext
        // Datastore is resolved before WpApiRepository, matching the constructor's argument order.
        return AccountPresenter(koinContext.resolveInstance<Datastore>( Datastore::class, AccountDatastoreProperties, AccountDatastoreAll(koinContext, Datastore::class)),
koinContext.resolveInstance<WpApiRepository>( WpApiRepository::class, AccountRepositoryProperties, AccountRepositoryAll(koinContext, WpApiRepository::class)))
    }
}
