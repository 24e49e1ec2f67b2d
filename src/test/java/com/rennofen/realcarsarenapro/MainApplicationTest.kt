/*
 * Checks what the app sends Adjust at start and across an activity's resume and pause, how
 * Constants keeps the user id, and how Category.getCategoryList parses game JSON. Robolectric
 * creates the application before each test, so the first test swaps in the Adjust recorder and
 * then idles the main looper to catch the start event.
 */
package com.rennofen.realcarsarenapro

import android.content.Context
import android.os.Looper
import com.adjust.sdk.AdjustEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.rennofen.realcarsarenapro.activities.GamePlayActivity
import com.rennofen.realcarsarenapro.models.Category
import com.rennofen.realcarsarenapro.singletones.Constants
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartSendsInstanceIdAndForwardsResumeAndPause() {
        val adjust = recordAdjust()
        // The start event is still queued on the main looper, so idling after the swap delivers it
        // to the recorder.
        shadowOf(Looper.getMainLooper()).idle()
        val event = adjust.single { it.first == "trackEvent" }.second[0] as AdjustEvent
        assertEquals("s3opgf", event.read("eventToken"))
        assertEquals(
            mapOf("eventValue" to FirebaseAnalytics.getInstance(app).appInstanceId.result, "user_uuid" to Constants.generateUserUUID(app)),
            event.read("callbackParameters"))

        // Opening and pausing any screen must send Adjust onResume then onPause, and no other
        // calls starting with "on".
        Robolectric.buildActivity(GamePlayActivity::class.java).setup().pause()
        assertEquals(listOf("onResume", "onPause"), adjust.map { it.first }.filter { it.startsWith("on") })
    }

    @Test
    fun userIdIsMadeOnceAndKept() {
        val id = Constants.generateUserUUID(app)!!
        // 32 lowercase hex digits.
        assertTrue(id.matches(Regex("[0-9a-f]{32}")))
        assertEquals(id, Constants.generateUserUUID(app))
        // Clearing the preferences file drops the stored id, so the next call makes a new one.
        app.getSharedPreferences(Constants.KEY_PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit()
        assertNotEquals(id, Constants.generateUserUUID(app))
    }

    @Test
    fun categoriesAndGamesKeepWhatParsesBeforeABadEntry() {
        // The first entry fails at "ID" ("one" is not a number) but is still kept with id 0 and no
        // name, as its later fields go unread. The string "not a category" ends the list, so
        // {"ID": 4} is never read and two categories come back. Inside Racing, the number 7 ends
        // the game list the same way, leaving only Drift.
        val categories = Category.getCategoryList(JSONArray("""[
            {"ID": "one", "Name": "skipped"},
            {"ID": 2, "Name": "Racing", "Icon": null, "Content": [
                {"Title": "Drift", "Thumbnail": "https://t.test/d.png", "Content": "https://g.test/d", "Description": null},
                7,
                {"Title": "never read"}]},
            "not a category",
            {"ID": 4}]"""))
        assertEquals(2, categories.size)
        assertEquals(0, categories[0].id)
        assertNull(categories[0].name)
        assertEquals("Racing", categories[1].name)
        // A JSON null gives null here, not the string "null"; the same holds for Description.
        assertNull(categories[1].icon)
        val game = categories[1].contentArrayList!!.single()
        assertEquals(listOf("Drift", "https://t.test/d.png", "https://g.test/d", null), listOf(game.title, game.thumbnail, game.content, game.description))
    }
}
