// Stand-in for Koin 0.9's module DSL (Koin 0.9 is not served by any registry): a Module is a
// function that builds its Context for the context being started.
package org.koin.dsl.module

import org.koin.dsl.context.Context
import org.koin.standalone.StandAloneContext

typealias Module = () -> Context

fun applicationContext(init: Context.() -> Unit): Module = { Context(StandAloneContext.koinContext).apply(init) }
