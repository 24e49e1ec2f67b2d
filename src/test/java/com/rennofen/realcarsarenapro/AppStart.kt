/*
 * Walks the app's screens breadth-first. A queue starts with the launcher intent, and each intent
 * naming a class of this package is built and set up with that intent. The main looper then runs
 * until the activity settles, and the intents it started join the end of the queue in the order
 * they were started. Intents with no component, or with one in another package, are printed and
 * not opened.
 */
package com.rennofen.realcarsarenapro

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.rennofen.realcarsarenapro.activities.GamesActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, not a test (the default test run leaves it out): takes the manifest's launcher
 * intent as Android's launcher does, runs each activity that the app opens in Robolectric and
 * prints what it shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // listOfNotNull leaves the queue empty, and the run prints nothing, when the manifest
        // declares no launcher activity.
        val opened = ArrayDeque(listOfNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)))
        while (opened.isNotEmpty()) {
            val intent = opened.removeFirst()
            val name = intent.component?.className
            // An implicit intent, such as ACTION_VIEW of a web link, has no component and only
            // gets printed.
            if (name == null || !name.startsWith(app.packageName)) {
                println("Opens another app: $intent")
                continue
            }
            // The class is loaded by name and cast so it can be built; passing the intent lets its
            // extras reach the activity.
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
            println("Opened ${activity.javaClass.simpleName}")
            // Settled means finished, showing a dialog, or, for GamesActivity, with its list
            // adapter set; failing all three, the wait ends after about 10 s.
            runMainLooperUntil { activity.isFinishing || ShadowDialog.getLatestDialog()?.isShowing == true || activity is GamesActivity && activity.recyclerViewGames?.adapter != null }
            show(activity)
            // startedActivities drains the record oldest first, so screens are visited in the
            // order they were opened.
            startedActivities().forEach { opened.addLast(it) }
        }
    }

    private fun show(activity: Activity) {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("  shows a dialog: ${shadowOf(it).title}")
        }
        if (activity is GamesActivity) {
            // Only the first category's games are printed.
            activity.categoryArrayList.firstOrNull()?.contentArrayList?.forEach { println("  game: ${it.title}") }
        }
        // Searches down from the content root, so a WebView at any depth of the layout is
        // reported.
        findWebViews(activity.findViewById(android.R.id.content)).forEach { println("  web page: ${shadowOf(it).lastLoadedUrl}") }
        if (activity.isFinishing) println("  finished")
    }

    private fun findWebViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { findWebViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
