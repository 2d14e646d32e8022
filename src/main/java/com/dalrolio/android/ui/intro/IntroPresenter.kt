/*
 * Decides at startup whether stored credentials let the app skip sign-in, and performs email and
 * password sign-in. onViewCreated logs a launch event. If both a stored user and auth info exist,
 * it refreshes the user from wpService and opens MainActivity; otherwise it asks the view for the
 * login form. A successful login saves the returned auth info and then runs the same user refresh.
 * Requests run on the io scheduler, deliver on the main thread and are collected in disposables,
 * which onDestroy disposes.
 */
package com.dalrolio.android.ui.intro

import android.content.Intent
import com.dalrolio.android.R
import com.dalrolio.android.analytics.AnalyticsManager
import com.dalrolio.android.analytics.AppLaunchTracker
import com.dalrolio.android.api.AuthApiRepository
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.contracts.BasePresenter
import com.dalrolio.android.ui.base.MainActivity
import com.dalrolio.android.utils.get
import com.dalrolio.android.utils.NoNetworkConnectionException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.net.UnknownHostException

class IntroPresenter(
        private val analyticsManager: AnalyticsManager,
        private val datastore: Datastore,
        private val authService: AuthApiRepository,
        private val wpService: WpApiRepository
) : BasePresenter<IntroContract.View>(), IntroContract.Presenter {

    /**
     * Holds the request subscriptions so that onDestroy can cancel any still in flight.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set when a login starts. It is cleared on a login error and again when the following user
     * fetch finishes, whether it succeeds or fails.
     */
    private var loginInProgress = false

    override fun onResume() {}
    override fun onPause() {}
    override fun onDestroy() {
        disposables.dispose()
    }

    override fun onViewCreated(view: IntroContract.View) {
        // The view is held weakly, so every later weakView.get()?. call simply does nothing once
        // the view is gone.
        weakView = WeakReference(view)

        analyticsManager.logEvent(AppLaunchTracker(datastore.mblUser))

        checkUserStateAndLogin()
    }

    private fun checkUserStateAndLogin() {
        val user = datastore.user
        val info = datastore.authInfo

        // Both values must be present. If either one is missing, the login form is shown instead
        // of a fetch.
        if (user != null && info != null) {
            getUser()
        } else {
            weakView.get()?.showLoginForm()
        }
    }

    private fun gotoMain() {
        // Finishing the intro activity keeps Back from returning to it. Nothing happens if the
        // view or its base activity is unavailable.
        weakView.get()?.getBaseActivity()?.let {
            it.startActivity(Intent(it, MainActivity::class.java))
            it.finish()
        }
    }

    private fun getUser() {
        weakView.get()?.let {
            // This hides the form while the stored user is refreshed.
            it.toggleProgress(true)
            disposables.get() += wpService.getUser()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onError = {
                                loginInProgress = false
                                // Without network the stored user is still used
                                when (it) {
                                    is NoNetworkConnectionException,
                                    is UnknownHostException -> {
                                        // A connectivity failure is logged but does not block
                                        // entry to MainActivity.
                                        DalroLioApp.logThrowable(it)
                                        gotoMain()
                                    }
                                    else -> onApiError(it)
                                }
                            },
                            onSuccess = {
                                datastore.user = it
                                loginInProgress = false
                                gotoMain()
                            }
                            )
        }
    }

    private fun login(email: String, password: String) {
        weakView.get()?.let { view ->
            loginInProgress = true
            view.toggleProgress(true)

            // The auth info is saved before getUser, so a later launch finds the user and auth
            // pair that checkUserStateAndLogin needs.
            disposables.get() += authService.loginUsernamePassword(email, password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onError = {
                                loginInProgress = false
                                DalroLioApp.logThrowable(it)
                                view.showMessage(R.string.err_login)
                                view.showLoginForm()
                                view.toggleProgress(false)
                            },
                            onSuccess = {
                                datastore.authInfo = it

                                getUser()
                            }
                            )
        }
    }

    override fun loginWithEmailPassword(email: String, password: String) {
        // A second submit while a request is running, for example the IME action followed by a
        // button tap, is dropped.
        if (loginInProgress) return

        login(email, password)
    }
}
