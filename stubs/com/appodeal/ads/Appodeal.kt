// Stand-in for the Appodeal ad SDK, an ad service that isn't rebuilt here: each call is logged,
// and no ad is ever served.
package com.appodeal.ads

import android.app.Activity
import android.util.Log

object Appodeal {
    const val BANNER = 1
    const val BANNER_VIEW = 2
    const val REWARDED_VIDEO = 4
    private const val TAG = "Appodeal"

    @JvmStatic
    fun initialize(activity: Activity, appKey: String, adTypes: Int) {
        Log.i(TAG, "initialize $adTypes")
    }

    @JvmStatic
    fun setBannerViewId(bannerViewId: Int) {
        Log.i(TAG, "setBannerViewId $bannerViewId")
    }

    @JvmStatic
    fun setRewardedVideoCallbacks(callbacks: RewardedVideoCallbacks?) {
        Log.i(TAG, "setRewardedVideoCallbacks $callbacks")
    }

    @JvmStatic
    fun show(activity: Activity, adTypes: Int): Boolean {
        Log.i(TAG, "show $adTypes: no ad")
        return false
    }
}
