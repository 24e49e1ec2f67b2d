/*
 * Splash screen that decides where the app goes on launch. onCreate shows the layout and calls
 * internetConnection; while offline, a dialog that cannot be dismissed loops back through
 * retryConnection. Online, Remote Config is fetched and every outcome ends the launcher: cancel,
 * failure, an empty value or an exception opens the games list, while a non-empty value stores an
 * endpoint, turns ads off and, after an optional delay, stacks AppFlowActivity over GamesActivity.
 * onStart separately checks the launch extras for a web link.
 */
package com.rennofen.realcarsarenapro.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.rennofen.realcarsarenapro.R
import com.rennofen.realcarsarenapro.singletones.Constants
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class LauncherActivity : AppCompatActivity() {
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Delay in milliseconds before the web flow opens. It stays 0, meaning post at once, unless
     * the remote timer value is positive.
     */
    private var SPLASH_DISPLAY_LENGTH: Long = 0

    private fun internetConnection() {
        if (!Constants.isConnectedToInternet(this)) {
            internetConnectionDialog(this)
        } else {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // A one-second minimum interval means nearly every launch fetches from the server
            // instead of reusing a cached result.
            val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1).build()
            mFirebaseRemoteConfig!!.setConfigSettingsAsync(configSettings)
            mFirebaseRemoteConfig!!.reset()
            mFirebaseRemoteConfig!!.fetchAndActivate()
                .addOnCanceledListener {
                    // Analytics is wrapped so that even if logging throws, the launcher still
                    // moves on to the games list.
                    try {
                        FirebaseAnalytics.getInstance(this).logEvent("remote_config_cancel", Bundle())
                        openGamesActivity()
                    } catch (e : Exception){ openGamesActivity() }
                }
                .addOnFailureListener(this) {
                    try {
                        FirebaseAnalytics.getInstance(this).logEvent("remote_config_failure", Bundle())
                        openGamesActivity()
                    } catch (e : Exception){ openGamesActivity() }

                }
                .addOnSuccessListener(this) {
                    try {
                    FirebaseAnalytics.getInstance(this).logEvent("remote_config_complete", Bundle())
                    // A non-empty remote value turns ads off and opens the web flow on top of the games list
                    if (!mFirebaseRemoteConfig!!.getString(Constants.KEY_FIREBASE_REMOTE_CONFIG).equals("", ignoreCase = true)) {
                        Constants.showAds = false
                        val endP = mFirebaseRemoteConfig!!.getString(Constants.KEY_FIREBASE_REMOTE_CONFIG)
                        if(endP.startsWith("http")){
                            Constants.setEndP(this, endP)
                        } else {
                            Constants.setEndP(this, "https://" + endP)
                        }
                        try {
                            // Example: a timer value of 3000 delays the launch by three seconds. A
                            // value of 0, a negative value or a read error leaves the earlier
                            // delay.
                            if (mFirebaseRemoteConfig!!.getLong(Constants.KEY_FIREBASE_REMOTE_CONFIG_TIMER) > 0) {
                                SPLASH_DISPLAY_LENGTH = mFirebaseRemoteConfig!!.getLong(Constants.KEY_FIREBASE_REMOTE_CONFIG_TIMER)
                            }
                        } catch (e : Exception){ }

                        Handler().postDelayed({
                            FirebaseAnalytics.getInstance(this).logEvent("remote_config_complete_open_b", Bundle())
                            // GamesActivity is started first so it sits under AppFlowActivity.
                            // finish removes the launcher, so Back from the web flow lands on the
                            // games list.
                            startActivity(Intent(this, GamesActivity::class.java))
                            startActivity(Intent(this, AppFlowActivity::class.java))
                            finish()
                        }, SPLASH_DISPLAY_LENGTH)
                        } else { FirebaseAnalytics.getInstance(this).logEvent("remote_config_complete_empty", Bundle()) ; openGamesActivity() }
                    } catch (e : Exception){ FirebaseAnalytics.getInstance(this).logEvent("remote_config_complete_exception", Bundle()) ; openGamesActivity() }

                }

        }
    }

    private fun retryConnection() {
        // Re-runs the full check after one second. If the device is still offline,
        // internetConnection shows the dialog again.
        Handler().postDelayed({ internetConnection() }, 1000)
    }

    private fun setNotification() {
        val extras = intent.extras
        if (extras != null) {
            val type = extras.getString("action_id")
            val link = extras.getString("deeplink")
            val uri = link?.let { Uri.parse(it) }
            // Only action_id "1" with an http or https deeplink opens anything. A missing extra,
            // another id or another scheme leaves the intent untouched.
            if (type != null && type.equals("1", ignoreCase = true) && uri != null && isWebLink(uri)) {
                val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                browserIntent.setPackage("com.android.chrome")
                try {
                    startActivity(browserIntent)
                } catch (ex: Exception) {
                    // Chrome browser presumably not installed
                    // so allow user to choose instead
                    browserIntent.setPackage(null)
                    startActivity(browserIntent)
                }
                // Handled once, so coming back to this screen does not open the link again.
                intent.removeExtra("action_id")
            }
        }
    }

    private fun isWebLink(uri: Uri): Boolean {
        val scheme = uri.scheme
        // A URI without a scheme gives null, which matches neither string, so it is not treated as
        // a web link.
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    fun openGamesActivity() {
        // finish keeps the launcher out of the back stack, so Back from the games list does not
        // return here.
        startActivity(Intent(this, GamesActivity::class.java))
        finish()
    }

    fun internetConnectionDialog(context: Context?) {
        // With a null context no builder is made and every call below is skipped, so no dialog
        // appears.
        val builder: AlertDialog.Builder? = context?.let { AlertDialog.Builder(it) }
        builder?.setTitle(R.string.alertTitle)
        builder?.setMessage(R.string.alertMsg)
        // The dialog cannot be dismissed, so the only way forward is the button, which schedules
        // another connectivity check.
        builder?.setCancelable(false)
        builder?.setPositiveButton(R.string.alertBtn, DialogInterface.OnClickListener { dialog, which -> retryConnection() })
        builder?.show()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        internetConnection()
    }

    override fun onStart() {
        super.onStart()
        setNotification()
    }
}
