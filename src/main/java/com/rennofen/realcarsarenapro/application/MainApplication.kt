/*
 * Starts the Adjust SDK when the process is created and forwards activity pause and resume to it.
 * onCreate builds a production config and adds a user_uuid session parameter. It requests the
 * Firebase Analytics instance id and reports it later as an Adjust event. It registers an
 * attribution listener that hands the attribution text to Constants, and only then calls
 * Adjust.onCreate and registers the lifecycle callbacks.
 */
package com.rennofen.realcarsarenapro.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.rennofen.realcarsarenapro.singletones.Constants
import com.google.firebase.analytics.FirebaseAnalytics

class MainApplication : Application() {
    /**
     * Only pause and resume reach Adjust; every other callback is left empty.
     */
    class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?
        ) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        val config = AdjustConfig(this, Constants.KEY_ADJ_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION)
        Adjust.addSessionCallbackParameter("user_uuid", Constants.generateUserUUID(applicationContext))

        try {
            // The listener runs when the id task succeeds, so the try only covers errors raised
            // while requesting the id, not those inside the listener.
            FirebaseAnalytics.getInstance(this).appInstanceId.addOnSuccessListener {
                val adjustEvent = AdjustEvent("s3opgf")
                adjustEvent.addCallbackParameter("eventValue", it)
                adjustEvent.addCallbackParameter("user_uuid", Constants.generateUserUUID(applicationContext))
                Adjust.trackEvent(adjustEvent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Set before Adjust.onCreate(config), so the listener is part of the config the SDK starts
        // with.
        config.setOnAttributionChangedListener { attribution ->
            Constants.setReceivedAttribution(
                this.applicationContext,
                attribution.toString()
            )
        }
        Adjust.onCreate(config)
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }
}
