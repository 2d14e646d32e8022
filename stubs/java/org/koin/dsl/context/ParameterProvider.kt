// Stand-in for Koin 0.9's ParameterProvider (Koin 0.9 is not served by any registry): the
// parameters handed to a definition when it is invoked.
package org.koin.dsl.context

class ParameterProvider(val values: Map<String, Any>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T = values[key] as? T ?: throw IllegalArgumentException("No parameter '$key'")

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrNull(key: String): T? = values[key] as? T
}
