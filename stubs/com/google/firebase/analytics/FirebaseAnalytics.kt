// Stand-in for Firebase Analytics (its artifacts don't resolve here): events go to the log, and
// the app instance id is one made and kept on this install.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAnalytics private constructor(private val context: Context) {

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "logEvent $name $params")
    }

    val appInstanceId: Task<String>
        get() {
            val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            val id = preferences.getString(KEY_INSTANCE_ID, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY_INSTANCE_ID, it).apply()
            }
            return Tasks.forResult(id)
        }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private const val KEY_INSTANCE_ID = "app_instance_id"

        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics(context.applicationContext)
    }
}
