// Stand-in for Koin 0.9's KoinContext (Koin 0.9 is not served by any registry): resolves
// instances from the bean registry; singletons are kept per context, factories built each time.
package org.koin

import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.BeanRegistry
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import org.koin.error.DependencyResolutionException
import org.koin.error.NoBeanDefFoundException
import org.koin.log.EmptyLogger
import org.koin.log.Logger
import kotlin.reflect.KClass

class KoinContext(val logger: Logger = EmptyLogger()) {
    val beanRegistry = BeanRegistry()
    private val instances = HashMap<BeanDefinition<*>, Any?>()
    private val resolving = ArrayList<BeanDefinition<*>>()

    /** Registers the definitions a module built. */
    fun loadContext(context: Context) {
        context.definitions.forEach { beanRegistry.declare(it) }
        logger.debug("[Koin] loaded ${context.definitions.size} definitions")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> resolveInstance(clazz: KClass<*>, parameters: () -> Map<String, Any>, definitionResolver: () -> List<BeanDefinition<*>>): T =
        synchronized(this) {
            val found = definitionResolver()
            val def = when (found.size) {
                0 -> throw NoBeanDefFoundException("No definition found for ${clazz.java.name}")
                1 -> found[0]
                else -> throw DependencyResolutionException("Multiple definitions found for ${clazz.java.name}: $found")
            }
            if (def.isSingleton && instances.containsKey(def)) return instances[def] as T
            if (resolving.any { it === def }) {
                throw DependencyResolutionException("Cyclic dependency while resolving ${clazz.java.name}: ${resolving.map { it.clazz.java.name }}")
            }
            resolving.add(def)
            try {
                logger.debug("[Koin] creating ${def.clazz.java.name} for ${clazz.java.name}")
                val instance = def.definition(ParameterProvider(parameters()))
                if (def.isSingleton) instances[def] = instance
                instance as T
            } finally {
                resolving.removeAt(resolving.size - 1)
            }
        }

    inline fun <reified T : Any> get(name: String = "", noinline parameters: () -> Map<String, Any> = { emptyMap() }): T =
        resolveInstance(T::class, parameters) {
            if (name.isEmpty()) beanRegistry.searchAll(T::class) else beanRegistry.searchByName(name, T::class)
        }
}
