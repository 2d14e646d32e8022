/*
 * Gson exclusion strategy that skips any field carrying the GsonExclude annotation and never skips
 * whole classes.
 */
package com.dalrolio.android.app

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.dalrolio.android.utils.GsonExclude

class GsonAnnotationExclusionPolicy : ExclusionStrategy {

        override fun shouldSkipField(f: FieldAttributes?) = f?.getAnnotation(GsonExclude::class.java) != null

        override fun shouldSkipClass(clazz: Class<*>?) = false

    }
