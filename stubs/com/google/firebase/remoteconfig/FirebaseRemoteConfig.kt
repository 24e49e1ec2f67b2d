// Stand-in for Firebase Remote Config (its artifacts don't resolve here). fetchAndActivate fetches
// a flat JSON object of values over HTTP from the URL in the system property
// "firebase.remoteconfig.url"; with the property unset the fetch fails.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.net.URL
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var values: Map<String, String> = emptyMap()

    /** Every fetch here goes to the server, so the minimum fetch interval has nothing to hold back. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun reset(): Task<Void?> {
        values = emptyMap()
        return Tasks.forResult(null)
    }

    /** Fetches on a background thread; the task fails when there is no URL, no server or no JSON object. */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        Thread {
            try {
                val url = System.getProperty(URL_SETTING) ?: throw IllegalStateException("$URL_SETTING is not set")
                val json = JSONObject(URL(url).readText())
                values = json.keys().asSequence().associateWith { json.getString(it) }
                source.setResult(true)
            } catch (e: Exception) {
                source.setException(e)
            }
        }.start()
        return source.task
    }

    fun getString(key: String): String = values[key] ?: ""

    fun getLong(key: String): Long = values[key]?.toLongOrNull() ?: 0L

    companion object {
        const val URL_SETTING = "firebase.remoteconfig.url"
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
