/*
 * Checks FCMService, built with Robolectric and fed messages and tokens by direct calls. The
 * message tests read back the one notification the shadow NotificationManager holds and the intent
 * saved in its PendingIntent, that is, what a tap would open. The token test first swaps Adjust's
 * activity handler for a recorder, then checks the event and push token that reach it.
 */
package com.rennofen.realcarsarenapro

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.adjust.sdk.AdjustEvent
import com.google.firebase.messaging.RemoteMessage
import com.rennofen.realcarsarenapro.activities.LauncherActivity
import com.rennofen.realcarsarenapro.services.FCMService
import com.rennofen.realcarsarenapro.singletones.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FCMServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh service.
     */
    private val service = Robolectric.buildService(FCMService::class.java).create().get()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * single() fails unless exactly one notification is posted at that moment.
     */
    private fun posted(): Pair<Notification, Intent> {
        val notification = shadowOf(manager).allNotifications.single()
        // savedIntent is the intent the PendingIntent was made from.
        return notification to shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun messageWithDeeplinkPostsNotificationThatOpensIt() {
        // action_id "1" with a deeplink is the case that opens the link; the next test shows
        // action "1" without a deeplink falls back to the launcher.
        service.onMessageReceived(RemoteMessage(mapOf("action_id" to "1", "deeplink" to "https://news.test/1"),
            RemoteMessage.Notification("New race", "Try the new track")))
        val (notification, opens) = posted()
        // The channel must also exist on the manager, since from Android 8 a notification posted
        // to a missing channel is not shown.
        assertEquals("1", notification.channelId)
        assertEquals("1", manager.getNotificationChannel("1")!!.id)
        assertEquals("New race", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Try the new track", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(Intent.ACTION_VIEW, opens.action)
        assertEquals(Uri.parse("https://news.test/1"), opens.data)
    }

    @Test
    fun messageWithoutNotificationBlockActionOrDeeplinkOpensLauncher() {
        service.onMessageReceived(RemoteMessage(mapOf("action_id" to "2")))
        val (notification, opens) = posted()
        // Without a notification block the title and text may be absent or empty; the ?: "" lets
        // both count as empty.
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: "")
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: "")
        assertEquals(LauncherActivity::class.java.name, opens.component!!.className)

        service.onMessageReceived(RemoteMessage(mapOf("action_id" to "1")))
        // single() still passing after a second message shows the new notification takes the place
        // of the first, not one beside it.
        assertEquals(LauncherActivity::class.java.name, posted().second.component!!.className)
    }

    @Test
    fun newTokenIsReportedToAdjust() {
        // The recorder must be in place before onNewToken so Adjust's calls reach it.
        val adjust = recordAdjust()
        service.onNewToken("token-1")
        val event = adjust.single { it.first == "trackEvent" }.second[0] as AdjustEvent
        // eventToken and callbackParameters are private in AdjustEvent, so read gets them by
        // reflection.
        assertEquals("l2r9a4", event.read("eventToken"))
        assertEquals(mapOf("eventValue" to "token-1", "user_uuid" to Constants.generateUserUUID(app)), event.read("callbackParameters"))
        // Besides the event, the token must be given to Adjust as its push token.
        assertEquals("token-1", adjust.single { it.first == "setPushToken" }.second[0])
    }
}
