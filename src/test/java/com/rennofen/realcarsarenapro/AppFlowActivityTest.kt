/*
 * Checks AppFlowActivity in Robolectric by reading what its WebView last loaded through the
 * shadow. The first test checks how the link is built from the stored endpoint, user id and
 * attribution, and that back leaves the activity open. The second goes offline and then back
 * online through the retry panel. The third hands load errors straight to the activity's own
 * WebViewClient.
 */
package com.rennofen.realcarsarenapro

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import com.rennofen.realcarsarenapro.activities.AppFlowActivity
import com.rennofen.realcarsarenapro.singletones.Constants
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppFlowActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start, resume and visible, so onCreate's first load has already
     * happened when this returns.
     */
    private fun open() = Robolectric.buildActivity(AppFlowActivity::class.java).setup().get()

    /**
     * Null while the WebView has loaded nothing.
     */
    private fun loadedUrl(flow: AppFlowActivity) = shadowOf(flow.findViewById<WebView>(R.id.webview_mafia)).lastLoadedUrl

    @Test
    fun loadsAppLinkAndIgnoresBack() {
        Constants.setEndP(app, "https://flow.test/start")
        // The space, "=" and "&" show the attribution is URL-encoded: "tracker=a b&c" must appear
        // as "tracker%3Da+b%26c".
        Constants.setReceivedAttribution(app, "tracker=a b&c")
        val flow = open()
        val link = loadedUrl(flow)!!
        assertEquals(Constants.GenerateAppLink(app), link)
        // Base64.DEFAULT output ends in a newline, so this catches a query part encoded with line
        // wrapping.
        assertFalse(link.contains('\n'))
        // After the endpoint and "?", three parts are joined by ";": the Base64 of package name
        // and user id, the mode "2" and the encoded attribution. Fewer than three parts throws at
        // this destructuring.
        val (query, mode, attribution) = link.removePrefix("https://flow.test/start?").split(";")
        assertEquals("${Constants.KEY_PACKAGE_NAME}-${Constants.generateUserUUID(app)}", String(Base64.decode(query, Base64.DEFAULT)))
        assertEquals("2", mode)
        assertEquals(URLEncoder.encode("tracker=a b&c", "utf-8"), attribution)

        flow.onBackPressed()
        assertFalse(flow.isFinishing)
    }

    @Test
    fun offlineShowsRetryPanelThatLoadsAgain() {
        setOnline(false)
        val flow = open()
        val panel = flow.findViewById<View>(R.id.layout_click)
        assertEquals(View.VISIBLE, panel.visibility)
        assertNull(loadedUrl(flow))
        // The retry click must see the network as up, so it is set online first.
        setOnline(true)
        flow.findViewById<Button>(R.id.button_retry).performClick()
        assertEquals(View.GONE, panel.visibility)
        assertEquals(Constants.GenerateAppLink(app), loadedUrl(flow))
    }

    @Test
    fun failedPageHandsNonHttpLinkToAnotherAppAndCloses() {
        val flow = open()
        val webView = flow.findViewById<WebView>(R.id.webview_mafia)
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_UNSUPPORTED_SCHEME
            override fun getDescription() = "unsupported"
        }
        // Calls the activity's client, taken from the shadow, as WebView would for a failed
        // request.
        fun fail(url: String, mainFrame: Boolean = true) = shadowOf(webView).webViewClient.onReceivedError(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, error)

        // A failed subresource, not the main frame, must leave the activity running.
        fail("https://flow.test/missing.png", mainFrame = false)
        assertFalse(flow.isFinishing)
        // A failed main-frame https page closes the activity and starts nothing.
        fail("https://flow.test/missing")
        assertTrue(flow.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        // The activity is already finishing, but its client still handles this call: a non-http
        // link is passed on as ACTION_VIEW with the same URI.
        fail("intent://pay.test/checkout")
        val handedOn = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, handedOn.action)
        assertEquals(Uri.parse("intent://pay.test/checkout"), handedOn.data)
    }
}
