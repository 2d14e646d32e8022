// Stand-in for Koin 0.9's androidApplication() (Koin 0.9 is not served by any registry): the
// Application given to startKoin, registered as a definition.
package org.koin.android.ext.koin

import android.app.Application
import org.koin.dsl.context.Context

fun Context.androidApplication(): Application = get()
