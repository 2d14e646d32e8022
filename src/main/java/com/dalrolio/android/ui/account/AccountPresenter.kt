/*
 * Drives the account screen. On resume it pushes the stored user and the wifi-only flag to the
 * view, and it writes the flag back when the user toggles it. The view is kept as a weak reference
 * set in onViewCreated, so every callback does nothing once the view is gone. Logout runs through
 * WpApiRepository, and its subscription is collected in disposables, which onDestroy disposes.
 */
package com.dalrolio.android.ui.account

import android.content.Intent
import com.dalrolio.android.api.WpApiRepository
import com.dalrolio.android.app.Datastore
import com.dalrolio.android.contracts.BasePresenter
import com.dalrolio.android.ui.intro.IntroActivity
import com.dalrolio.android.utils.get
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class AccountPresenter(private val datastore: Datastore,
                       private val wpService: WpApiRepository) : BasePresenter<AccountContract.View>(), AccountContract.Presenter {

    private val disposables = CompositeDisposable()

    override fun logout() {
        // Logout needs a live view with a base activity. It shows progress, runs on the io
        // scheduler and delivers results on the main thread. Success leads to the intro screen,
        // and errors go to onApiError.
        weakView.get()?.getBaseActivity()?.let { baseActivity ->
            weakView.get()?.toggleProgress(true)
            disposables.get() += wpService.logout(baseActivity)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(
                            onError = { onApiError(it) },
                            onComplete = { gotoIntro() }
                    )
        }
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    override fun onPause() {
        // ignore
    }

    override fun onResume() {
        weakView.get()?.apply {
            // The user is bound only if one is stored, but the wifi flag is always bound.
            datastore.mblUser?.apply { bindUser(this) }
            bindWifiDownloadOnly(datastore.downloadWifiOnly)
        }
    }

    override fun onViewCreated(view: AccountContract.View) {
        weakView = WeakReference(view)
    }

    override fun toggleWifiDownloadOnly(wifiOnly: Boolean) {
        datastore.downloadWifiOnly = wifiOnly
    }

    private fun gotoIntro() {
        weakView.get()?.apply {
            this.getBaseActivity()?.let {
                Intent(it, IntroActivity::class.java).apply {
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back
                    // after logout cannot return to the account screen.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    it.startActivity(this)
                    it.finish()
                }
            }
        }
    }

}
