/*
 * Marker annotation that can be placed only on fields and carries no values.
 */
package com.dalrolio.android.utils

@Target(AnnotationTarget.FIELD)
annotation class GsonExclude
