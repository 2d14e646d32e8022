// Stand-in for Koin 0.9's Logger and EmptyLogger (Koin 0.9 is not served by any registry).
package org.koin.log

interface Logger {
    fun log(msg: String)
    fun debug(msg: String)
    fun err(msg: String)
}

class EmptyLogger : Logger {
    override fun log(msg: String) {}
    override fun debug(msg: String) {}
    override fun err(msg: String) {}
}
