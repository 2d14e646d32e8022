// Stand-in for Koin 0.9's StandAloneContext (Koin 0.9 is not served by any registry): holds the
// context of the latest startKoin; a new startKoin replaces it whole.
package org.koin.standalone

import org.koin.KoinContext

object StandAloneContext {
    @Volatile
    private var current: KoinContext? = null

    var koinContext: KoinContext
        get() = current ?: throw IllegalStateException("Koin is not started: call startKoin() first")
        set(value) { current = value }
}
