/*
 * Looks up, in the Koin bean registry, the definitions that match the stored name and the
 * WpApiRepository type.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.api.WpApiRepository
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class WpApiByNameSearch (private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    /**
     * The registry is queried again on every call.
     */
    override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, WpApiRepository::class)
}
