// Stand-in for Koin 0.9's DSL Context (Koin 0.9 is not served by any registry): a module's
// definitions; get() inside a definition resolves when that definition is invoked.
package org.koin.dsl.context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class Context(val koinContext: KoinContext) {
    val definitions: MutableList<BeanDefinition<*>> = arrayListOf()

    inline fun <reified T : Any> provide(name: String = "", isSingleton: Boolean = true, noinline definition: (ParameterProvider) -> T): BeanDefinition<T> {
        val def = BeanDefinition(name, T::class, isSingleton, definition)
        definitions.add(def)
        return def
    }

    inline fun <reified T : Any> bean(name: String = "", noinline definition: (ParameterProvider) -> T): BeanDefinition<T> =
        provide(name, true, definition)

    inline fun <reified T : Any> get(name: String = ""): T = koinContext.get<T>(name)
}
