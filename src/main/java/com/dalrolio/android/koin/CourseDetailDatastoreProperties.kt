/*
 * Gives the empty property map used when resolving the course-detail Datastore.
 */
package com.dalrolio.android.koin

internal object CourseDetailDatastoreProperties : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
