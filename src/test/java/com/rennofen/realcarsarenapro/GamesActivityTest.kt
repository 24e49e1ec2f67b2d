/*
 * Checks GamesActivity: its game grid, the Appodeal calls it makes with ads on and off, its back
 * button, and tapping a game, which opens GamePlayActivity online and shows a toast offline.
 * openGames waits on the main looper until the first row has a view holder, as the list may fill
 * after setup returns. The Appodeal calls are read back from the log lines that this build's
 * Appodeal class writes for each call.
 */
package com.rennofen.realcarsarenapro

import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.appodeal.ads.Appodeal
import com.rennofen.realcarsarenapro.activities.GamePlayActivity
import com.rennofen.realcarsarenapro.activities.GamesActivity
import com.rennofen.realcarsarenapro.singletones.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GamesActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openGames(): GamesActivity {
        val games = Robolectric.buildActivity(GamesActivity::class.java).setup().get()
        runMainLooperUntil { games.recyclerViewGames?.findViewHolderForAdapterPosition(0) != null }
        return games
    }

    /**
     * Messages logged under the tag "Appodeal", in call order.
     */
    private fun appodealCalls() = ShadowLog.getLogsForTag("Appodeal").map { it.msg }

    @Test
    fun listsFirstCategoryWithAdsAndClosesOnBack() {
        // Set before opening, since whether any ad call is made is decided when the activity
        // starts.
        Constants.showAds = true
        val games = openGames()
        val grid = games.recyclerViewGames!!
        assertEquals(4, grid.adapter!!.itemCount)
        assertEquals(1, (grid.layoutManager as GridLayoutManager).spanCount)
        // BANNER or REWARDED_VIDEO is 1 or 4 = 5, so the first line reads "initialize 5"; show
        // returns false here, logged as "no ad".
        assertEquals(
            listOf("initialize ${Appodeal.BANNER or Appodeal.REWARDED_VIDEO}",
                "setBannerViewId ${R.id.appodealBannerView}", "show ${Appodeal.BANNER_VIEW}: no ad",
                "setRewardedVideoCallbacks $games"),
            appodealCalls())
        // Calling the callback by hand, as the SDK would once a rewarded video is loaded, must
        // make the activity ask to show it.
        games.onRewardedVideoLoaded(false)
        assertEquals("show ${Appodeal.REWARDED_VIDEO}: no ad", appodealCalls().last())

        val toolbar = games.findViewById<Toolbar>(R.id.toolbar_top)
        // createdFromResId tells which drawable the navigation icon was made from.
        assertEquals(R.drawable.ic_back_arrow, shadowOf(toolbar.navigationIcon).createdFromResId)
        (0 until toolbar.childCount).map(toolbar::getChildAt).single { it is ImageButton }.performClick()
        assertTrue(games.isFinishing)
    }

    @Test
    fun withoutAdsNoAdSdkIsStarted() {
        Constants.showAds = false
        openGames()
        assertEquals(emptyList<String>(), appodealCalls())
    }

    @Test
    fun tappingGamePlaysItsLinkOnlineOnly() {
        val games = openGames()
        // Position 1 is the second game; its link must travel as the "link" extra.
        games.recyclerViewGames!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val play = shadowOf(app).nextStartedActivity
        assertEquals(GamePlayActivity::class.java.name, play.component!!.className)
        assertEquals("https://games.example.com/highway-rush/index.html", play.getStringExtra("link"))
        // The started intent is handed to GamePlayActivity to check the link reaches its WebView
        // with both settings on.
        val activity = Robolectric.buildActivity(GamePlayActivity::class.java, play).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview_game)
        assertEquals("https://games.example.com/highway-rush/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)

        // The earlier nextStartedActivity read emptied the record, so the null below means this
        // tap started nothing.
        setOnline(false)
        games.recyclerViewGames!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Please check internet", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
