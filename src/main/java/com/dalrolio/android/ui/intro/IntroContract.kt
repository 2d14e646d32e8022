/*
 * Pairs the intro view, which can reveal its sign-in form, with a presenter that accepts an email
 * and password, both built on the shared base contracts.
 */
package com.dalrolio.android.ui.intro

import com.dalrolio.android.contracts.BasePresenterContract
import com.dalrolio.android.contracts.BaseViewContract

interface IntroContract {

    interface View : BaseViewContract {
        fun showLoginForm()
    }

    interface Presenter : BasePresenterContract<View> {
        fun loginWithEmailPassword(email: String, password: String)
    }
}
