/*
 * Each getModule call builds a new Koin module and passes its context to PresenterDefinitions.
 */
package com.dalrolio.android.koin

import org.koin.dsl.module.applicationContext

object PresenterModule {
    fun getModule() = applicationContext {
        PresenterDefinitions(this)
    }
}
