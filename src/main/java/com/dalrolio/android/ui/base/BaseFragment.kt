/*
 * Base fragment that forwards progress, error and message calls to its host activity, and also
 * exposes an injected Datastore.
 */
package com.dalrolio.android.ui.base

import android.support.v4.app.Fragment

import com.dalrolio.android.app.Datastore

import org.koin.android.ext.android.inject

open class BaseFragment : Fragment() {
    protected val datastore: Datastore by inject()

    open fun getBaseActivity(): BaseActivity? {
        // The safe cast yields null when detached or hosted by another activity type, so every
        // forwarding method below silently does nothing.
        return activity as? BaseActivity
    }

    open fun toggleProgress(show: Boolean) {
        getBaseActivity()?.toggleProgress(show)
    }

    /**
     * Unlike the activity version, msg has no default here, so callers must pass it.
     */
    open fun handleException(t: Throwable?, msg: String?) {
        getBaseActivity()?.handleException(t, msg)
    }

    open fun showMessage(msgResId: Int) {
        getBaseActivity()?.showMessage(msgResId)
    }

    open fun showMessage(msg: String?) {
        getBaseActivity()?.showMessage(msg)
    }

    open fun showMessage(titleResId: Int, msgResId: Int) {
        getBaseActivity()?.showMessage(titleResId, msgResId)
    }

    open fun showMessage(title: String, msg: String) {
        getBaseActivity()?.showMessage(title, msg)
    }
}
