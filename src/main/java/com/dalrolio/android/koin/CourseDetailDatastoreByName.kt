/*
 * Finds bean definitions registered under a given name that are typed as Datastore, searching only
 * when invoked.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.app.Datastore

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Only the name varies between instances, and the type is always Datastore.
 */
private class CourseDetailDatastoreByName(val koinContext: KoinContext, val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, Datastore::class)
    }
}
