// Stand-in for Koin 0.9's BeanDefinition (Koin 0.9 is not served by any registry): one
// definition, found under its own class and under every type bound to it.
package org.koin.core.bean

import org.koin.dsl.context.ParameterProvider
import kotlin.reflect.KClass

class BeanDefinition<out T>(
    val name: String = "",
    val clazz: KClass<*>,
    val isSingleton: Boolean = true,
    val definition: (ParameterProvider) -> T
) {
    /** Extra types this definition answers for, besides [clazz]. */
    val types: MutableList<KClass<*>> = arrayListOf()

    /** Lets the definition be found as [clazz] too; usable as `provide { ... } bind X::class`. */
    infix fun bind(clazz: KClass<*>): BeanDefinition<T> {
        if (clazz != this.clazz && clazz !in types) types.add(clazz)
        return this
    }

    fun matches(clazz: KClass<*>): Boolean = this.clazz == clazz || clazz in types

    override fun toString(): String =
        "Bean[name='$name', class=${clazz.java.name}, binds=${types.map { it.java.name }}, ${if (isSingleton) "singleton" else "factory"}]"
}
