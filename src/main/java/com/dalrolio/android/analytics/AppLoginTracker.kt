package com.dalrolio.android.analytics

import com.dalrolio.android.models.wp.MblUser

/**
 * Tracking Event for logging into the site
 */
class AppLoginTracker(mblUser: MblUser?): BaseTracker(AnalyticsManager.EVENT_APP_LOGIN) {

    init {
        // The email key is always present, set to an empty string when no user or email exists.
        _eventData.put(BaseTracker.KEY_EMAIL, mblUser?.email ?: "")
    }
}
