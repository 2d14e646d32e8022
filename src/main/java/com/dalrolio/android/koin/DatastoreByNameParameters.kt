/*
 * Supplies an empty parameter map whenever it is invoked as a no-argument function.
 */
package com.dalrolio.android.koin

internal object DatastoreByNameParameters : Function0<Map<String, Any>> {
    override operator fun invoke(): Map<String, Any> = emptyMap()
}
