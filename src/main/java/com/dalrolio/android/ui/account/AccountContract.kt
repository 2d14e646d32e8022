/*
 * Defines the two sides of the account screen: the presenter handles logout and the wifi-only
 * download setting, and the view displays a user and that setting.
 */
package com.dalrolio.android.ui.account

import com.dalrolio.android.contracts.BasePresenterContract
import com.dalrolio.android.contracts.BaseViewContract
import com.dalrolio.android.models.wp.MblUser

interface AccountContract {

    interface Presenter : BasePresenterContract<View> {
        fun logout()
        fun toggleWifiDownloadOnly(wifiOnly: Boolean)
    }

    interface View : BaseViewContract {
        fun bindUser(user: MblUser)
        fun bindWifiDownloadOnly(wifiOnly: Boolean)
    }

}
