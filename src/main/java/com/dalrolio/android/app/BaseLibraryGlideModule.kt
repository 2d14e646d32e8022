/*
 * Registers an empty library module with Glide's annotation processor.
 */
package com.dalrolio.android.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.LibraryGlideModule

@GlideModule
class BaseLibraryGlideModule: LibraryGlideModule()
