/*
 * Base activity that adds shared behaviour to every screen that extends it: it wraps the context
 * through ViewPump, turns on compat vector resources, exposes an injected Datastore, and offers
 * helpers for Play Services checks, error reporting, hiding the keyboard and modal messages. Every
 * showMessage overload turns resource ids or a null message into strings and ends in the
 * title/message overload, which builds the alert dialog. handleException logs the throwable first,
 * then routes its text into that same dialog path.
 */
package com.dalrolio.android.ui.base

import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.dalrolio.android.R
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.utils.errorMsg

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.koin.android.ext.android.inject

open class BaseActivity : AppCompatActivity() {
    val datastore: Datastore by inject()

    companion object {
        // Request code handed to the Play Services error dialog, so its result can be told apart
        // from other activity results.
        val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * ViewPumpContextWrapper.wrap needs a real context, so a null base is passed through
     * unwrapped.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (null == newBase)
            super.attachBaseContext(newBase)
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Returns itself so code shared with BaseFragment can reach the activity the same way.
     */
    open fun getBaseActivity(): BaseActivity? {
        return this
    }

    /**
     * Does nothing here; subclasses override it to show progress, and fragments forward to it.
     */
    open fun toggleProgress(show: Boolean) {

    }

    /**
     * Returns true only on SUCCESS; otherwise it shows Google's resolution dialog when the error
     * is user-resolvable, or a plain warning when it is not, and returns false.
     */
    fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show()
            } else {
                showMessage("This device is not supported by Google Play Services. Some functionality will not work correctly.")
            }
            return false
        }
        return true
    }

    fun handleException(t: Throwable?, msg: String? = null) {
        DalroLioApp.logThrowable(t)

        // A null or blank errorMsg falls back to msg, and if that is null too,
        // showMessage(String?) shows the default error text.
        var errMsg = t?.errorMsg(this)
        if (errMsg.isNullOrBlank())
            errMsg = msg
        showMessage(errMsg)
    }

    protected fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view = currentFocus ?: View(this)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showMessage(@StringRes msgResId: Int) {
        showMessage(getString(R.string.app_name), getString(msgResId))
    }

    fun showMessage(msg: String?) {
        showMessage(getString(R.string.app_name), msg ?: getString(R.string.err_msg_default))
    }

    fun showMessage(@StringRes titleResId: Int, @StringRes msgResId: Int) {
        showMessage(getString(titleResId), getString(msgResId))
    }

    fun showMessage(title: String, msg: String) {
        // Skips the dialog once the activity is finishing, since adding a window then can fail.
        if (!isFinishing) {
            AlertDialog.Builder(this, R.style.MBL_Dialog)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.btn_ok) { dialog, _ -> dialog.dismiss() }
                    .show()
        }
    }
}
