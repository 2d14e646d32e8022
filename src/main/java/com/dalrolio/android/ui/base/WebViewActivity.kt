/*
 * Shows a single web page in a WebView, with an up button in the toolbar. Callers build the
 * launching Intent with newIntent, which stores the URL as an extra. onCreate reads the URL back,
 * installs the WebView client and settings in initViews, and only then loads the page. A progress
 * indicator is switched on before loading and off by the client when a page finishes, and links
 * clicked in the page load in the same WebView.
 */
package com.dalrolio.android.ui.base

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalrolio.android.R
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    // ==============================================================================================
    // CONSTANTS
    // ==============================================================================================

    companion object {
        const val EXTRA_WEB_URL = "mbl:web:url"

        /**
         * The URL travels as a String extra under EXTRA_WEB_URL, the only key onCreate reads.
         */
        fun newIntent(context: Context, url: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_WEB_URL, url)
            return intent
        }
    }

    // ==============================================================================================
    // VARIABLES
    // ==============================================================================================

    private var url: String? = null

    // ==============================================================================================
    // STATE
    // ==============================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // getStringExtra returns null when the Intent carries no extra under this key, as happens
        // when it was not built through newIntent.
        url = intent.getStringExtra(EXTRA_WEB_URL)

        initToolbar()

        // Runs before loadUrl so the client is already installed to receive onPageFinished for the
        // first page.
        initViews()

        webview.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The up arrow enabled in initToolbar is handled as a Back press; every other item
            // goes to the superclass.
            android.R.id.home -> {

                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // ==============================================================================================
    // INITIALISATION
    // ==============================================================================================

    private fun initToolbar() {
        toolbar?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }

    private fun initViews() {
        toggleProgress(true)
        val backgroundColor = ContextCompat.getColor(this, R.color.mbl_black)
        webview.setBackgroundColor(backgroundColor)
        webview.webViewClient = object : WebViewClient() {
            // Loading the link here and returning true keeps navigation inside this WebView, once,
            // instead of handing it to another app. This overload handles API levels below 24.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (view != null && url != null) {
                    view.loadUrl(url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Same handling on API 24 and above, taking the target from the request; a missing
            // view or URL falls back to the default behaviour.
            @TargetApi(24) override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val requestUrl = request?.url
                if (view != null && requestUrl != null) {
                    view.loadUrl(requestUrl.toString())
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Turns off the indicator switched on in initViews once the first page, or any page
            // loaded later in this WebView, finishes.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                toggleProgress(false)
            }
        }

        val webSettings = webview.settings
        // Scripts run for the first page and for every link followed inside this WebView.
        webSettings.javaScriptEnabled = true
    }

}
