/*
 * Looks up, in the Koin bean registry, the definitions that match the stored name and the
 * AuthApiRepository type.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.api.AuthApiRepository
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class AuthApiByNameSearch (private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    /**
     * The registry is queried again on every call.
     */
    override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, AuthApiRepository::class)
}
