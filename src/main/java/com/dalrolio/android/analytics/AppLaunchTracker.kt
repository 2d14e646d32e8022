/*
 * App-launch event; the email key is added only when both the user and email are non-null.
 */
package com.dalrolio.android.analytics

import com.dalrolio.android.models.wp.MblUser

class AppLaunchTracker(mblUser: MblUser?): BaseTracker(AnalyticsManager.EVENT_APP_LAUNCH) {

    init {
        mblUser?.email?.let {
            _eventData.put(BaseTracker.KEY_EMAIL, it)
        }

    }
}
