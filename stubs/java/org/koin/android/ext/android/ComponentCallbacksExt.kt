// Stand-in for Koin 0.9's Android entry points (Koin 0.9 is not served by any registry):
// startKoin and by inject() for activities, fragments and services (all ComponentCallbacks).
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.android.logger.AndroidLogger
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context
import org.koin.dsl.module.Module
import org.koin.log.Logger
import org.koin.standalone.StandAloneContext

/** Builds a fresh global context (fresh singletons) from [modules], replacing any earlier one. */
fun ComponentCallbacks.startKoin(application: Application, modules: List<Module>, logger: Logger = AndroidLogger()): KoinContext {
    val koinContext = KoinContext(logger)
    StandAloneContext.koinContext = koinContext
    koinContext.loadContext(Context(koinContext).apply {
        definitions.add(BeanDefinition(clazz = Application::class) { application }.bind(android.content.Context::class))
    })
    modules.forEach { koinContext.loadContext(it()) }
    logger.log("[Koin] started with ${koinContext.beanRegistry.definitions.size} definitions")
    return koinContext
}

/** Resolved from the current context on first use. */
inline fun <reified T : Any> ComponentCallbacks.inject(name: String = "", noinline parameters: () -> Map<String, Any> = { emptyMap() }): Lazy<T> =
    lazy { StandAloneContext.koinContext.get<T>(name, parameters) }
