/*
 * Counts started activities, adding one on each start and removing one on each stop; the
 * application registers an instance and asks it whether the app is visible. Only the start and
 * stop callbacks change the count.
 */
package com.dalrolio.android.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppLifecycleHandler : Application.ActivityLifecycleCallbacks {

    private var numActivitiesStarted: Int = 0

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityStarted(activity: Activity?) {
        numActivitiesStarted++
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {
        // Stops at zero, so a stop without a matching start cannot make the count negative.
        if (numActivitiesStarted > 0) {
            numActivitiesStarted--
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    /** Will be false when the user leaves the application and back to true again when the user returns */
    fun isApplicationVisible() = numActivitiesStarted > 0

}
