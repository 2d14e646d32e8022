/*
 * Returns an empty property map whenever it is invoked, holding no state.
 */
package com.dalrolio.android.koin

private object CourseListDatastoreUnusedProperties : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
