/*
 * Shows a single-column list of game entries read from a bundled JSON asset, and can also start
 * banner and rewarded-video ads. onCreate sets up the toolbar and calls initGetData. When the
 * connectivity check passes, initGetData adds a spinner and launches a coroutine. That coroutine
 * waits one second, parses the asset into categoryArrayList and binds the first category's content
 * to a GameAdapter. The activity registers itself for rewarded-video events and shows a video as
 * soon as one loads.
 */
package com.rennofen.realcarsarenapro.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appodeal.ads.Appodeal
import com.appodeal.ads.RewardedVideoCallbacks
import com.rennofen.realcarsarenapro.R
import com.rennofen.realcarsarenapro.adapters.GameAdapter
import com.rennofen.realcarsarenapro.models.Category
import com.rennofen.realcarsarenapro.singletones.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class GamesActivity : AppCompatActivity(), RewardedVideoCallbacks {
    var recyclerViewGames: RecyclerView? = null
    /**
     * Never cleared, so each load appends to it; only the entry at index 0 is ever displayed.
     */
    var categoryArrayList = ArrayList<Category>()
    var gameAdapter: GameAdapter? = null
    var progressBar: ProgressBar? = null
    var display: RelativeLayout? = null
    var jsonData: JSONObject? = null
    /**
     * Asset file name read by getJsonFromAsset. Its JSON must contain a "Category" array for
     * anything to appear.
     */
    var assetFileName = "cars.json"

    /**
     * When offline, nothing is loaded and no retry is offered, so the list stays empty.
     */
    private fun AddItemsToRecyclerViewArrayList() {
        if (Constants.isConnectedToInternet(this@GamesActivity)) {
            try {
                // The spinner is built in code and centred at 100x100 pixels inside display, which
                // initGetData sets before calling this method.
                progressBar = ProgressBar(this@GamesActivity, null, android.R.attr.progressBarStyleLarge)
                val params = RelativeLayout.LayoutParams(100, 100)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                display?.addView(progressBar, params)
                progressBar?.visibility = View.VISIBLE
            } catch (e: Exception) {
            }
            // A new scope is created on each call, and the work is handed to
            // showGamesOnMainThread.
            CoroutineScope(Dispatchers.IO).launch {
                showGamesOnMainThread()
            }
        }
    }

    private suspend fun getJsonFromAsset(): JSONObject? {
        // This fixed one-second pause keeps the spinner on screen before the asset is read.
        delay(1000)
        var jsonObject: JSONObject? = null
        try {
            // Any read or parse failure returns null, which showGamesOnMainThread treats like an
            // asset without a "Category" array.
            jsonObject = Constants.loadJSONFromAsset(this, assetFileName)
        } catch (e: Exception) {
        }
        return jsonObject
    }

    private fun initGetData() {
        recyclerViewGames = findViewById(R.id.recyclerviewGames)
        // This !! throws if the layout lacks this id, so setContentView must run before
        // initGetData.
        recyclerViewGames!!.layoutManager = GridLayoutManager(this, 1)
        display = findViewById(R.id.display)
        AddItemsToRecyclerViewArrayList()
    }

    /**
     * The block switches to Main straight away, so the 1 s delay and the asset read in
     * getJsonFromAsset run on the main dispatcher, not IO.
     */
    private suspend fun showGamesOnMainThread() {
        withContext(Dispatchers.Main) {
            jsonData = getJsonFromAsset()
            try {
                if (jsonData != null) {
                    if (jsonData!!.has("Category")) {
                        val categoryArray = jsonData!!.getJSONArray("Category")
                        categoryArrayList.addAll(Category.getCategoryList(categoryArray))
                    }
                }
                try {
                    progressBar?.visibility = View.GONE
                } catch (e: java.lang.Exception) {
                }
                // If no category was parsed, index 0 throws and the outer catch skips the adapter
                // setup. The spinner is already hidden by then, so the screen stays blank.
                val contentArrayList = categoryArrayList[0].contentArrayList
                // A null content list leaves the RecyclerView with no adapter.
                gameAdapter = if (contentArrayList != null) GameAdapter(this@GamesActivity, contentArrayList) else null
                // Replaces the manager set in initGetData with an equal one-column grid.
                recyclerViewGames?.layoutManager = GridLayoutManager(this@GamesActivity, 1)
                recyclerViewGames?.adapter = gameAdapter
            } catch (e: Exception) {
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_games)
        val myToolbar = findViewById<Toolbar>(R.id.toolbar_top)
        setSupportActionBar(myToolbar)
        supportActionBar?.elevation = 0f
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
        initGetData()
        // Ads start only when Constants.showAds is set, and only after the list load has been
        // started.
        if (Constants.showAds) {
            try {
                Appodeal.initialize(this, Constants.ADS_KEY, Appodeal.BANNER or Appodeal.REWARDED_VIDEO)
                Constants.ShowBanner(this, R.id.appodealBannerView)
                // Registers this activity so that the callbacks below receive rewarded-video
                // events.
                Appodeal.setRewardedVideoCallbacks(this);
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The Up arrow closes the activity instead of navigating to a parent screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val tag = "GamesActivity"
    }

    /**
     * Shows the video as soon as it loads, whatever the value of isPrecache.
     */
    override fun onRewardedVideoLoaded(isPrecache: Boolean) {
        Appodeal.show(this, Appodeal.REWARDED_VIDEO)
    }

    /**
     * This and the following callbacks are empty: failures, shows, rewards and clicks cause no
     * action.
     */
    override fun onRewardedVideoFailedToLoad() {

    }

    override fun onRewardedVideoShown() {

    }

    override fun onRewardedVideoShowFailed() {

    }

    override fun onRewardedVideoFinished(amount: Double, name: String?) {
    }

    override fun onRewardedVideoClosed(finished: Boolean) {
    }

    override fun onRewardedVideoExpired() {
    }

    override fun onRewardedVideoClicked() {
    }
}
