/*
 * Gives the empty property map used when resolving the account Datastore.
 */
package com.dalrolio.android.koin

internal object AccountDatastoreProperties : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
