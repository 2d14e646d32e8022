// Stand-in for the Crashlytics kit (not served by any registry): the user details it is given
// are kept and written to logcat (tag "Crashlytics").
package com.crashlytics.android

import android.util.Log
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {
    companion object {
        const val TAG = "Crashlytics"

        @Volatile
        var currentUserEmail: String? = null
            private set

        @Volatile
        var currentUserName: String? = null
            private set

        @JvmStatic
        fun setUserEmail(email: String?) {
            currentUserEmail = email
            Log.i(TAG, "user email=$email")
        }

        @JvmStatic
        fun setUserName(name: String?) {
            currentUserName = name
            Log.i(TAG, "user name=$name")
        }
    }
}
