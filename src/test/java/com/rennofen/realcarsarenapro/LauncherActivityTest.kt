/*
 * Checks LauncherActivity's start-up choices: an offline dialog that retries, GamesActivity when
 * remote config fails or is empty, AppFlowActivity after the configured timer when config gives an
 * endpoint, and a notification deeplink sent to a browser. Each test launches with the manifest's
 * launcher intent, drives the main looper and reads started activities back oldest first.
 * withRemoteConfig serves config from a local HTTP server; outside it the fetch fails.
 */
package com.rennofen.realcarsarenapro

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.rennofen.realcarsarenapro.activities.AppFlowActivity
import com.rennofen.realcarsarenapro.activities.GamesActivity
import com.rennofen.realcarsarenapro.activities.LauncherActivity
import com.rennofen.realcarsarenapro.singletones.Constants
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(extras: Map<String, String> = emptyMap()): LauncherActivity {
        // The real launcher intent gives the activity the same action and categories the launcher
        // would; the map adds notification extras.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
    }

    private fun startedClasses() = startedActivities().map { it.component?.className }

    @Test
    fun offlineShowsDialogThatRetriesAfterOneSecond() {
        setOnline(false)
        val launcher = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Not cancelable: back or a touch outside cannot dismiss it, leaving retry as the only way
        // on.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(app.getString(R.string.alertMsg), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        setOnline(true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After 900 ms of looper time the one-second retry has not yet run; runMainLooperUntil
        // then carries the clock past it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertFalse(launcher.isFinishing)
        runMainLooperUntil { launcher.isFinishing }
        // With no config served, the retry ends at GamesActivity.
        assertEquals(listOf(GamesActivity::class.java.name), startedClasses())
    }

    @Test
    fun failedOrEmptyRemoteConfigOpensGamesOnce() {
        // Starting true lets the last check show that neither failure turns ads off.
        Constants.showAds = true
        // No config URL is set here, so the fetch fails and remote_config_failure is logged.
        val failed = launch()
        runMainLooperUntil { failed.isFinishing }
        assertTrue(loggedEvents().any { it.contains("remote_config_failure") })
        assertEquals(listOf(GamesActivity::class.java.name), startedClasses())

        // An empty string counts as no endpoint.
        withRemoteConfig("""{"${Constants.KEY_FIREBASE_REMOTE_CONFIG}": ""}""") {
            val empty = launch()
            runMainLooperUntil { empty.isFinishing }
        }
        assertTrue(loggedEvents().any { it.contains("remote_config_complete_empty") })
        // The first launch's records were already drained, so this list holds only the second
        // launch's.
        assertEquals(listOf(GamesActivity::class.java.name), startedClasses())
        assertTrue(Constants.showAds)
    }

    @Test
    fun remoteValueOpensWebFlowAfterTimer() {
        Constants.showAds = true
        withRemoteConfig("""{"${Constants.KEY_FIREBASE_REMOTE_CONFIG}": "flow.test/start", "${Constants.KEY_FIREBASE_REMOTE_CONFIG_TIMER}": "3000"}""") {
            val launcher = launch()
            // showAds turning false marks that the config has been applied.
            runMainLooperUntil { !Constants.showAds }
            assertEquals("https://flow.test/start", Constants.getEndp(app))
            // Each runMainLooperUntil round already moved the clock 100 ms, so this reaches at
            // least 2600 ms, still under the 3000 ms timer.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
            assertFalse(launcher.isFinishing)
            runMainLooperUntil { launcher.isFinishing }
        }
        // GamesActivity is started first; AppFlowActivity follows only once the timer fires.
        assertEquals(listOf(GamesActivity::class.java.name, AppFlowActivity::class.java.name), startedClasses())
    }

    @Test
    fun endpointStartingWithHttpIsKept() {
        withRemoteConfig("""{"${Constants.KEY_FIREBASE_REMOTE_CONFIG}": "http://flow.test/start"}""") {
            val launcher = launch()
            runMainLooperUntil { launcher.isFinishing }
        }
        assertEquals("http://flow.test/start", Constants.getEndp(app))
    }

    @Test
    fun notificationOpensWebDeeplinkInChromeElseAnyBrowser() {
        // By default Robolectric does not check that anything can handle a started intent, so the
        // Chrome-targeted intent goes through.
        launch(mapOf("action_id" to "1", "deeplink" to "https://news.test/page"))
        val view = startedActivities().single { it.action == Intent.ACTION_VIEW }
        assertEquals(Uri.parse("https://news.test/page"), view.data)
        assertEquals("com.android.chrome", view.`package`)

        // checkActivities(true) makes startActivity throw when no installed activity handles the
        // intent; with Chrome absent and only this browser matching https, the launcher must fall
        // back to an intent with no package.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("browser.test", "browser.test.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        launch(mapOf("action_id" to "1", "deeplink" to "https://news.test/page"))
        assertNull(startedActivities().single { it.action == Intent.ACTION_VIEW }.`package`)

        launch(mapOf("action_id" to "1", "deeplink" to "market://details"))
        assertTrue(startedActivities().none { it.action == Intent.ACTION_VIEW })
    }
}
