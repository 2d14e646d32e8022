/*
 * Builds an EditListPresenter by resolving its single WpApiRepository through the Koin context
 * that the application Context holds.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.ui.edit.list.EditListPresenter
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class EditListPresenterDefinition (private val applicationContext: Context) : Function1<ParameterProvider, EditListPresenter> {
    /**
     * The incoming ParameterProvider is ignored; the lookup passes an empty parameter map and
     * searches all WpApiRepository definitions rather than one by name.
     */
    override operator fun invoke(it: ParameterProvider): EditListPresenter = EditListPresenter(applicationContext.koinContext.resolveInstance(WpApiRepository::class, { emptyMap() }, { applicationContext.koinContext.beanRegistry.searchAll(WpApiRepository::class) }))
}
