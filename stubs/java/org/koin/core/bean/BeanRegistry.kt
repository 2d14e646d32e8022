// Stand-in for Koin 0.9's BeanRegistry (Koin 0.9 is not served by any registry): the
// definitions loaded by startKoin, searched by type and by name.
package org.koin.core.bean

import kotlin.reflect.KClass

class BeanRegistry {
    val definitions: MutableList<BeanDefinition<*>> = arrayListOf()

    fun declare(definition: BeanDefinition<*>) {
        if (definitions.none { it === definition }) definitions.add(definition)
    }

    /** Every definition registered as [clazz] or bound to it. */
    fun searchAll(clazz: KClass<*>): List<BeanDefinition<*>> = definitions.filter { it.matches(clazz) }

    /** Definitions named [name] that answer for [clazz]. */
    fun searchByName(name: String, clazz: KClass<*>): List<BeanDefinition<*>> =
        definitions.filter { it.name == name && it.matches(clazz) }
}
