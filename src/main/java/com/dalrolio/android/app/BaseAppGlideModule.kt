package com.dalrolio.android.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide requires the app module to contain a class which extend [AppGlideModule].
 */
@GlideModule
class BaseAppGlideModule: AppGlideModule()
