/*
 * Runs the sign-in screen. It inflates the layout, wires the form listeners and tries to update
 * the security provider through Play services. It then hands itself to the presenter, which either
 * shows the form or goes straight on with a stored user. It also queues VideoMoveService work. The
 * form's input is checked here before it reaches presenter.loginWithEmailPassword, while the
 * presenter switches between the form and the progress indicator through showLoginForm and
 * toggleProgress. A Branch session starts on every onStart using the current intent's data.
 */
package com.dalrolio.android.ui.intro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.dalrolio.android.R
import com.dalrolio.android.app.DalroLioApp
import com.dalrolio.android.services.VideoMoveService
import com.dalrolio.android.ui.base.BaseActivity
import com.dalrolio.android.utils.toggleVisible
import io.branch.referral.Branch
import io.branch.referral.BranchError
import kotlinx.android.synthetic.main.activity_intro.*
import org.json.JSONObject
import org.koin.android.ext.android.inject

class IntroActivity : BaseActivity(), IntroContract.View {

    /**
     * Koin resolves the presenter lazily on first access, which is the onViewCreated call in
     * onCreate.
     */
    private val presenter by inject<IntroContract.Presenter>()

    /**
     * False until the first toggle, so the first tap switches the field to a visible-password
     * input type.
     */
    private var passwordVisible = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        // Must follow setContentView, because the synthetic view properties resolve against the
        // inflated layout and would be null before it.
        initViews()

        try {
            // A repairable failure posts the system error notification with its status code. A
            // missing Play services install is logged and reported to the user. Startup continues
            // in both cases.
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            GoogleApiAvailability.getInstance().showErrorNotification(this, e.connectionStatusCode)
        } catch (e: GooglePlayServicesNotAvailableException) {
            DalroLioApp.logThrowable(e)
            showMessage(R.string.err_no_play_services)
        }

        // The presenter may show the form or start fetching the stored user right away, so the
        // listeners must already be wired.
        presenter.onViewCreated(this)
        VideoMoveService.enqueueWork(this)
    }

    override fun onDestroy() {
        // The presenter disposes its pending requests before the activity's own teardown runs.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()

        // The listener only logs: the error message if there is one, otherwise the referring
        // params as JSON, or placeholder text when those are null.
        Branch.getInstance().initSession(object: Branch.BranchReferralInitListener{
            override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
                error?.let {
                    DalroLioApp.log(it.message)
                } ?: DalroLioApp.log(referringParams?.toString() ?: "no branch referring params")
            }
        }, intent.data, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent means the next onStart passes the newest link's data to Branch, not
        // the data of the launching intent.
        intent?.let { setIntent(it) }
    }

    override fun showLoginForm() {
        intro_sign_in_form_group?.toggleVisible(true)
        // toggleProgress(false) makes the form visible again and hides the progress indicator, so
        // the form ends up shown either way.
        toggleProgress(false)
    }

    /**
     * The form and progress views are kept mutually exclusive: show=true hides the form and shows
     * progress, and show=false does the reverse.
     */
    override fun toggleProgress(show: Boolean) {
        intro_sign_in_form_group?.toggleVisible(!show)
        intro_sign_in_progress?.toggleVisible(show)
    }

    private fun initViews() {
        intro_sign_in_password?.let {
            it.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) =
                        when (actionId) {
                            // Go or Done on the keyboard submits the form and returns true to
                            // consume the event. Any other action returns false and gets default
                            // handling.
                            EditorInfo.IME_ACTION_GO,
                            EditorInfo.IME_ACTION_DONE-> {
                                parseFormAndLogin()
                                true
                            }
                            else -> false
                        }
            })
        }

        intro_icon_toggle_password_visibility?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    togglePasswordVisible()
                }
            })
        }

        intro_btn_sign_in?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parseFormAndLogin()
                }
            })
        }

        intro_sign_up?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Opens the sign-up URL from a string resource in whatever app handles
                    // ACTION_VIEW for it.
                    val i = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(getString(R.string.url_sign_up))
                    }
                    startActivity(i)
                }
            })
        }

    }

    private fun parseFormAndLogin() {
        val email = intro_sign_in_email?.text?.toString()
        val password = intro_sign_in_password?.text?.toString()
        // A missing view (null) and whitespace-only text both count as empty. For example, a
        // password of "   " shows err_login_form and returns before the presenter is called.
        if (email.isNullOrBlank() || password.isNullOrBlank()) {
            showMessage(R.string.err_login_form)
            return
        }
        hideKeyboard()
        presenter.loginWithEmailPassword(email!!, password!!)
    }

    private fun togglePasswordVisible() {
        // Each call flips the state. Visible switches to the masked variation with the visibility
        // icon, and masked switches to the visible-password variation with the visibility-off
        // icon. The branch's boolean becomes the new state.
        passwordVisible = if (passwordVisible) {
            intro_sign_in_password?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            intro_icon_toggle_password_visibility?.setImageResource(R.drawable.ic_visibility_black_24dp)
            false
        } else {
            intro_sign_in_password?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            intro_icon_toggle_password_visibility?.setImageResource(R.drawable.ic_visibility_off_black_24dp)
            true
        }
    }
}
