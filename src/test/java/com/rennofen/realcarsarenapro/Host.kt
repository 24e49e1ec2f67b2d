package com.rennofen.realcarsarenapro

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustInstance
import com.adjust.sdk.IActivityHandler
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Runs the main looper, 100 ms of its clock at a time, until [done] or about 10 s of real time pass. */
fun runMainLooperUntil(done: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    for (i in 0 until 200) {
        looper.idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(50)
    }
}

/** The intents of the activities started since the last call, oldest first. */
fun startedActivities() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().asReversed()

fun setOnline(online: Boolean) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(online)
}

/** Serves [json] as the remote config on 127.0.0.1 while [block] runs. */
fun withRemoteConfig(json: String, block: () -> Unit) {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        val body = json.toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    System.setProperty(FirebaseRemoteConfig.URL_SETTING, "http://127.0.0.1:${server.address.port}/")
    try {
        block()
    } finally {
        System.clearProperty(FirebaseRemoteConfig.URL_SETTING)
        server.stop(0)
    }
}

fun loggedEvents(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

/**
 * Puts a recorder where Adjust keeps its activity handler (with the app's placeholder app token
 * Adjust starts none) and returns the calls that reach it, by method name and arguments.
 */
fun recordAdjust(): MutableList<Pair<String, Array<Any?>>> {
    val calls = mutableListOf<Pair<String, Array<Any?>>>()
    val handler = Proxy.newProxyInstance(IActivityHandler::class.java.classLoader, arrayOf(IActivityHandler::class.java)) { _, method, args ->
        calls.add(method.name to (args ?: emptyArray()))
        if (method.returnType == Boolean::class.javaPrimitiveType) true else null
    }
    AdjustInstance::class.java.getDeclaredField("activityHandler").apply { isAccessible = true }.set(Adjust.getDefaultInstance(), handler)
    return calls
}

fun AdjustEvent.read(field: String): Any? = AdjustEvent::class.java.getDeclaredField(field).apply { isAccessible = true }.get(this)
