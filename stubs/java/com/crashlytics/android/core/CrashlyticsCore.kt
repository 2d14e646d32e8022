// Stand-in for Crashlytics' CrashlyticsCore (not served by any registry): a logged exception is
// written to logcat (tag "Crashlytics") with the user set through Crashlytics.
package com.crashlytics.android.core

import android.util.Log
import com.crashlytics.android.Crashlytics

class CrashlyticsCore private constructor() {
    fun logException(throwable: Throwable?) {
        if (throwable == null) return
        Log.e(Crashlytics.TAG, "non-fatal (user=${Crashlytics.currentUserEmail}): $throwable", throwable)
    }

    companion object {
        private val instance = CrashlyticsCore()

        @JvmStatic
        fun getInstance(): CrashlyticsCore = instance
    }
}
