/*
 * Shows one game page full-screen: onCreate reads the "link" extra and loads it into the layout's
 * WebView with JavaScript and DOM storage on, and onDestroy releases that view.
 */
package com.rennofen.realcarsarenapro.activities

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.rennofen.realcarsarenapro.R

/**
 * Plays the HTML5 game whose link GameAdapter puts in the extra "link".
 */
class GamePlayActivity : AppCompatActivity() {
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_play)
        webView = findViewById(R.id.webview_game)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.webChromeClient = WebChromeClient()
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView?.webViewClient = WebViewClient()
        // With no "link" extra nothing is loaded and the page stays blank.
        intent.getStringExtra("link")?.let { webView?.loadUrl(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
    }
}
