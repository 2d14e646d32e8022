/*
 * Shows the account screen. It displays the user's name and email, an icon whose visibility
 * follows the user's glitter access, and a wifi-only download switch. It also has rows that open
 * the settings and terms web pages, an email chooser for contact, and the acknowledgements screen.
 * The presenter is injected through Koin. The fragment forwards onViewCreated, onResume, onPause
 * and onDestroy to the presenter, which calls bindUser and bindWifiDownloadOnly back on this view.
 * Logout from the options menu passes through a confirmation dialog before it reaches the
 * presenter.
 */
package com.dalrolio.android.ui.account

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrolio.android.R
import com.dalrolio.android.models.wp.MblUser
import com.dalrolio.android.ui.acknowledgements.AcknowledgementsActivitiy
import com.dalrolio.android.ui.base.BaseFragment
import com.dalrolio.android.ui.base.WebViewActivity
import com.dalrolio.android.utils.EnvironmentUtils
import com.dalrolio.android.utils.toggleSwitch
import com.dalrolio.android.utils.toggleVisible
import org.koin.android.ext.android.inject

class AccountFragment : BaseFragment(), AccountContract.View {

    private val presenter: AccountContract.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the framework never calls onCreateOptionsMenu, so the logout item would not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

        // Menu and inflater are nullable in this signature, so inflation is skipped if either one
        // is null, but super is still called.
        if (menu != null && inflater != null)
            inflater.inflate(R.menu.menu_my_account, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // Only the logout item is handled here, and returning true consumes the tap. A null item
        // gives a null id, which falls through to super along with every other item.
        return if (id == R.id.menu_my_account_logout) {
            showLogoutConfirmDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The fragment must be attached, because the code dereferences activity with !!. The
        // layout is inflated with attachToRoot false so the container can add it itself.
        return LayoutInflater.from(activity!!)
                .inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set up before the presenter receives the view. The presenter only stores a
        // weak reference here, and data is bound later in onResume.
        initViews()
        presenter.onViewCreated(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the presenter's subscriptions here drops any logout request still in flight
        // when the fragment is destroyed.
        presenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun bindUser(user: MblUser) {
        // The view!! calls require the view hierarchy to exist. The presenter calls this method
        // from onResume, which runs after onViewCreated.
        view!!.findViewById<TextView>(R.id.account_username)?.apply {
            text = user.name
        }
        view!!.findViewById<TextView>(R.id.account_email)?.apply {
            text = user.email
        }
        view!!.findViewById<ImageView>(R.id.account_glitter_icon)?.apply {
            toggleVisible(user.glitterAccess)
        }
    }

    override fun bindWifiDownloadOnly(wifiOnly: Boolean) {
        // Does nothing while the fragment is detached, because toggleSwitch needs the activity as
        // its context.
        activity?.let { ctx ->
            view!!.findViewById<SwitchCompat>(R.id.account_wifi_only_download_switch).toggleSwitch(ctx, wifiOnly)
        }
    }

    private fun initViews() {
        // App version
        view!!.findViewById<TextView>(R.id.app_version).apply {
            text = getString(R.string.version, "1.0.3.367")
        }

        // Settings
        view!!.findViewById<TextView>(R.id.account_settings)?.apply {
            setOnClickListener {
                // The settings URL is built from the API domain of the current environment plus
                // the access token. If there is no activity or no stored token, the tap opens
                // nothing.
                activity?.let { ctx ->
                    datastore.accessToken?.let { accessToken ->
                        getString(
                                R.string.url_account_formatted,
                                EnvironmentUtils.getApiDomain(datastore.environment),
                                accessToken
                        ).apply {
                            ctx.startActivity(WebViewActivity.newIntent(ctx, this))
                        }
                    }
                }
            }
        }

        // Terms
        view!!.findViewById<TextView>(R.id.account_terms)?.apply {
            // Unlike settings, the terms URL needs only the environment's domain and no token.
            setOnClickListener {
                activity?.let {
                    val url = getString(
                            R.string.url_terms_formatted,
                            EnvironmentUtils.getApiDomain(datastore.environment)
                    )
                    it.startActivity(WebViewActivity.newIntent(it, url))
                }
            }
        }

        // Contact
        view!!.findViewById<TextView>(R.id.account_contact)?.apply {
            setOnClickListener {
                // ACTION_SENDTO with a mailto URI targets apps that handle mailto. The chooser
                // lets the user pick one, with the help address and subject already filled in.
                Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.fromParts("mailto",
                            getString(R.string.help_email), null)
                    putExtra(Intent.EXTRA_SUBJECT,
                            getString(R.string.help_subject))
                    startActivity(Intent.createChooser(this,
                            getString(R.string.help_chooser_title)))
                }
            }
        }

        // Ack
        view!!.findViewById<TextView>(R.id.account_ack)?.apply {
            setOnClickListener {
                activity?.let {
                    Intent(it, AcknowledgementsActivitiy::class.java).apply {
                        startActivity(this)
                    }
                }
            }
        }

        // Toggle Wifi only download
        view!!.findViewById<SwitchCompat>(R.id.account_wifi_only_download_switch)?.apply {
            // Each change re-applies the switch styling and passes the new value to the presenter,
            // which stores it in datastore.downloadWifiOnly.
            setOnCheckedChangeListener { _, isChecked ->
                activity?.let {
                    view!!.findViewById<SwitchCompat>(R.id.account_wifi_only_download_switch).toggleSwitch(it, isChecked)
                    presenter.toggleWifiDownloadOnly(isChecked)
                }
            }
        }
    }

    private fun showLogoutConfirmDialog() {
        activity?.apply {
            // The dialog is shown only while the fragment is attached. Cancel just dismisses it,
            // and Continue dismisses it and then starts the logout.
            AlertDialog.Builder(this, R.style.MBL_Dialog)
                    .setTitle(R.string.logout_confirm_title)
                    .setMessage(R.string.logout_confirm_msg)
                    .setNegativeButton(R.string.btn_cancel) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .setPositiveButton(R.string.btn_continue) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        presenter.logout()
                    }
                    .show()
        }
    }

}
