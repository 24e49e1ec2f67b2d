/*
 * Hosts a WebView that loads a link built by Constants, or shows a retry panel when the
 * connectivity check fails. setupView configures the WebView and its client and then calls
 * loadPage. While the device stays offline, loadPage and manageInternetConnection call each other
 * through the retry button. A failed main-frame load ends the activity, and the WebView is paused,
 * resumed and destroyed along with the activity.
 */
package com.rennofen.realcarsarenapro.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.rennofen.realcarsarenapro.R
import com.rennofen.realcarsarenapro.singletones.Constants

class AppFlowActivity : AppCompatActivity() {

    /**
     * Retry panel, shown by manageInternetConnection and hidden again when its button is pressed.
     */
    var linearLayout: LinearLayout? = null
    private var webView: WebView? = null
    /**
     * Needs setupView to have run first; before that webView is null, so the online branch
     * silently loads nothing.
     */
    fun loadPage() {
        if (Constants.isConnectedToInternet(this)) {
            webView?.loadUrl(Constants.GenerateAppLink(this@AppFlowActivity))
        } else manageInternetConnection()
    }

    fun manageInternetConnection() {
        linearLayout?.visibility = View.VISIBLE
        // Each offline attempt replaces the listener, so the button never holds more than one
        // handler.
        findViewById<Button>(R.id.button_retry).setOnClickListener {
            linearLayout?.visibility = View.GONE
            loadPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appflow)
        try {
            supportActionBar?.hide()
        } catch (e: java.lang.Exception) {
        }
        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.loadUrl("about:blank")
        webView?.destroy()
    }

    public override fun onPause() {
        super.onPause()
        // Forwarding the activity lifecycle lets the WebView pause and resume together with the
        // screen.
        webView?.onPause()
    }

    public override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    fun setupView() {
        // Both fields must be set before loadPage runs, because the load and the retry path use
        // them.
        webView = findViewById(R.id.webview_mafia)
        linearLayout = findViewById(R.id.layout_click)
        // Cookies and DOM storage let the loaded site keep its session state in this WebView.
        CookieManager.getInstance().setAcceptCookie(true)
        webView?.settings?.javaScriptEnabled = true
        webView?.getSettings()?.setUseWideViewPort(true)
        webView?.getSettings()?.setLoadWithOverviewMode(true)
        webView?.getSettings()?.domStorageEnabled = true
        webView?.getSettings()?.setPluginState(WebSettings.PluginState.ON)
        webView?.setWebChromeClient(WebChromeClient())
        webView?.visibility = View.VISIBLE
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            // A failed main-page request closes this screen. A failed subresource such as an
            // image or script is left to the page.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                if (!request.isForMainFrame) return
                val url = request.url.toString()
                // Non-http links are handed to another app before closing
                if (!url.startsWith("http")) {
                    try {
                        val browserIntent = Intent(Intent.ACTION_VIEW)
                        browserIntent.data = Uri.parse(url)
                        startActivity(browserIntent)
                    } catch (e: java.lang.Exception) {
                    }
                }
                // This runs whether or not another app accepted the link, and it also runs for
                // failed http(s) pages.
                finish()
            }

            // The default result keeps every navigation inside this WebView instead of passing it
            // to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

        }
        loadPage()
    }

    /**
     * No super call, so the Back key does nothing on this screen.
     */
    override fun onBackPressed() {
    }
}
