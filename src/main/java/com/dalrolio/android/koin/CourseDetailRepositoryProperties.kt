/*
 * Gives the empty property map used when resolving the course-detail WpApiRepository.
 */
package com.dalrolio.android.koin

internal object CourseDetailRepositoryProperties : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
