/*
 * Looks up every bean definition the Koin registry holds for a class, but only when invoked.
 */
package com.dalrolio.android.koin

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import kotlin.reflect.KClass

/**
 * Being private, it can be built only within this file.
 */
private class CourseListDatastoreAll(val koinContext: KoinContext, val clazz: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchAll(clazz)
    }
}
