/*
 * Keeps app-wide keys and helpers that store an attribution string, a generated user id and an
 * endpoint in one private SharedPreferences file, then join them into a link. generateUserUUID
 * creates the id once and reuses the stored one after that. GenerateAppLink reads the endpoint
 * saved by setEndP and the attribution saved by setReceivedAttribution, so both setters must run
 * first or those parts of the link are empty. It also loads JSON assets, shows an Appodeal banner
 * and checks connectivity.
 */
package com.rennofen.realcarsarenapro.singletones

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.util.Base64
import com.adjust.sdk.Util
import com.appodeal.ads.Appodeal
import java.net.URLEncoder
import java.util.Date
import java.util.UUID
import org.json.JSONObject

object Constants {

    const val KEY_ADJ_TOKEN = "YOUR_ADJUST_APP_TOKEN"
    const val ADS_KEY = "YOUR_APPODEAL_APP_KEY"
    const val KEY_PREFERENCE = "realcarsarenapro"
    const val KEY_CONFIG_VALUE = "config_value"
    const val KEY_FIREBASE_REMOTE_CONFIG = "realcarsarenapro"
    const val KEY_FIREBASE_REMOTE_CONFIG_TIMER = "realtimer"
    const val KEY_ADJUST_ATTRIBUTES = "adjust_attribute"
    const val KEY_FRBS_TOKEN = "YOUR_FRBS_TOKEN"
    const val KEY_PSH_TOKEN = "YOUR_PSH_TOKEN"
    const val KEY_PACKAGE_NAME = "com.rennofen.realcarsarenapro"
    const val KEY_USER_UUID = "user_uuid"

    /**
     * Both fields are mutable globals exposed to Java as plain static fields, and nothing in this
     * object reads them.
     */
    @JvmField
    var showAds = true
    @JvmField
    var ADS_COUNTER = 0

    @JvmStatic
    fun setReceivedAttribution(context: Context?, value: String?) {
        if (context != null) {
            // A null context silently skips the write, and apply() commits in the background.
            context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE)?.let {
                val editor = it.edit()
                editor.putString(KEY_ADJUST_ATTRIBUTES, value)
                editor.apply()
            }
        }
    }

    @JvmStatic
    fun getReceivedAttribution(context: Context): String? {
        // Returns an empty string, not null, when no attribution has been saved.
        return context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE).getString(KEY_ADJUST_ATTRIBUTES, "")
    }

    @JvmStatic
    fun loadJSONFromAsset(context: Context, filename: String?): JSONObject? {
        var json: String? = null
        // Any failure, such as a missing asset or malformed JSON, is caught and printed, and null
        // is returned.
        try {
            val istream = filename?.let { context.assets.open(it) }
            // available() is taken as the whole asset size, so the single read below is expected
            // to fill the buffer.
            val size = istream?.available()
            val buffer =  size?.let { ByteArray(it) }
            if (istream != null) {
                istream.read(buffer)
            }
            istream?.close()
            json =  buffer?.let { String(it, Charsets.UTF_8) }
            return JSONObject(json)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    @JvmStatic
    fun ShowBanner(activity: Activity?, bannerView : Int) {
        // The banner view id is set before show, so it is set even when activity is null and
        // nothing is shown.
        Appodeal.setBannerViewId(bannerView)
        activity?.let {
            Appodeal.show(it,Appodeal.BANNER_VIEW)
        }
    }

    @JvmStatic
    fun generateUserUUID(context: Context):String? {
        var userUUID = getUserUUID(context)
        // An empty result counts as missing, because getUserUUID defaults to an empty string.
        if(userUUID.isNullOrEmpty()){
            // MD5 of a random UUID plus the current millis, stored so that later calls return this
            // same value.
            userUUID = Util.md5(UUID.randomUUID().toString() + Date().time)
            setUserUUID(context, userUUID)
        }
        return userUUID
    }

    fun setUserUUID(context: Context?, value: String?) {
        if (context != null) {
            context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE)?.let {
                val editor = it.edit()
                editor.putString(KEY_USER_UUID, value)
                editor.apply()
            }
        }
    }

    fun getUserUUID(context: Context): String? {
        return context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE).getString(KEY_USER_UUID, "")
    }
    @JvmStatic
    fun setEndP(context: Context?, value: String?) {
        if (context != null) {
            context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE)?.let {
                val editor = it.edit()
                editor.putString(KEY_CONFIG_VALUE, value)
                editor.apply()
            }
        }
    }
    // Builds "<endpoint>?<base64(package-uuid)>;2;<url-encoded attribution>"
    @JvmStatic
    fun GenerateAppLink(context: Context):String{
        var redUrl = ""
        try {
            // For package P and id U, this gives "P-U", which is Base64 encoded below.
            val s = KEY_PACKAGE_NAME+"-"+ generateUserUUID(context)
            // NO_WRAP keeps the encoded text free of line breaks, so it fits in a single URL
            // query.
            val  base64 = Base64.encodeToString(s.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
            // If no endpoint has been saved, the link starts with "?".
            redUrl = getEndp(context)+"?" + base64+";2;"
            redUrl += URLEncoder.encode(getReceivedAttribution(context), "utf-8")
        } catch (e : Exception){
        }
        // On an exception, the function returns whatever part of the link was built before the
        // failure.
        return redUrl
    }
    fun getEndp(context: Context):String?{
        return context.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE).getString(KEY_CONFIG_VALUE, "")
    }

    fun isConnectedToInternet(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23 and later, the active network passes if it has any one of four transports, and
        // internet reachability is not checked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork: Network = cm.activeNetwork ?: return false
            val activeNetworkInfo = cm.getNetworkCapabilities(activeNetwork) ?: return false
            activeNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || activeNetworkInfo.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR) || activeNetworkInfo.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET) || activeNetworkInfo.hasTransport(
                NetworkCapabilities.TRANSPORT_BLUETOOTH)
        } else {
            // deprecated in API 23
            val allNetworkInfo=cm.allNetworkInfo
            // On older APIs, any network in the CONNECTED state is enough to return true.
            for(info in allNetworkInfo){
                if(info.state==NetworkInfo.State.CONNECTED){
                    return true
                }
            }
            false
        }
    }
}
