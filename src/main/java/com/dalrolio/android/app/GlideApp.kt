package com.dalrolio.android.app

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Glide's annotation processor generates this entry point from [BaseAppGlideModule]. No annotation
 * processing runs in this build, so it is written out here with only the calls the app makes.
 */
object GlideApp {

    fun with(context: Context): RequestManager = Glide.with(context)

    /**
     * Requests made through an activity follow its lifecycle.
     */
    fun with(activity: FragmentActivity): RequestManager = Glide.with(activity)
}
