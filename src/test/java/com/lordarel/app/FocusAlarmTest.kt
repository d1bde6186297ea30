/*
 * Drives the end-of-focus alarm under Robolectric from an exact alarm being scheduled, through
 * firing it and starting FocusAlarmService with the ringing action, to the saved sound playing on
 * shadowed MediaPlayers and being dismissed from the notification's action. Setup before each test
 * grants notification permission and exact-alarm access, records every MediaPlayer created and
 * clears saved preferences. Each test therefore starts from defaults and removes only the access
 * it checks. The saved sound and the players answer off the test thread, so idleUntil polls the
 * main looper instead of idling it once.
 */
package com.lordarel.app

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lordarel.app.data.PreferencesRepository
import com.lordarel.app.timer.FocusAlarmScheduler
import com.lordarel.app.timer.FocusAlarmService
import com.lordarel.app.timer.FocusCompletionReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Job 6: the end-of-focus alarm from schedule to ringing, and the branches it rests on. */
@RunWith(RobolectricTestRunner::class)
class FocusAlarmTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored value, so each use looks up the shadow again.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    /**
     * Filled in creation order by the listener set in grantAccess; each test instance starts with
     * an empty list.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun grantAccess() {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        // runBlocking waits for the DataStore write, so a sound saved by an earlier test cannot
        // change this one.
        runBlocking { PreferencesRepository(context).clearSavedPreferences() }
    }

    /** The saved sound is read on DataStore's thread, and the players answer on the main looper. */
    private fun idleUntil(done: () -> Boolean) {
        // Polls at most 100 times with 20 ms sleeps, about two seconds in all; on timeout it
        // returns quietly and the assertions that follow report the failure.
        for (attempt in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun ringingIntent() =
        Intent(context, FocusAlarmService::class.java).setAction(FocusAlarmScheduler.ACTION_START_RINGING)

    @Test
    fun endOfFocusRingsTheSavedSoundUntilDismissed() {
        val sound = Uri.parse("content://media/internal/audio/media/7")
        runBlocking { PreferencesRepository(context).setAlarmSoundUri(sound.toString()) }
        // Gives the shadow player a duration of 1000 ms and no preparation delay for this source;
        // the fallback test registers no source, and there no player stays started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), ShadowMediaPlayer.MediaInfo(1_000, 0))
        // 60_000L is a one-minute delay, and true means the alarm was set.
        assertTrue(FocusAlarmScheduler.schedule(context, 60_000L))

        // single() also checks that exactly one alarm is pending; the service start its broadcast
        // causes is recorded only after the main looper idles.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        val start = shadowOf(context).nextStartedService
        assertEquals(FocusAlarmScheduler.ACTION_START_RINGING, start.action)
        // The service is built from the recorded intent rather than by the framework, using
        // startId 1 here and 2 for the dismissal.
        val service = Robolectric.buildService(FocusAlarmService::class.java, start).create().startCommand(0, 1)
        idleUntil { players.any { it.state == ShadowMediaPlayer.State.STARTED } }
        assertEquals(DataSource.toDataSource(context, sound), players.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        val ringing = shadowOf(service.get()).lastForegroundNotification
        assertEquals("Focus time is up", ringing.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, shadowOf(ringing.contentIntent).savedIntent.component?.className)
        // Sending the action's PendingIntent only records the dismiss intent, so it is handed to
        // the same service instance by hand.
        ringing.actions.single().actionIntent.send()
        val dismiss = shadowOf(context).nextStartedService
        assertEquals(FocusAlarmScheduler.ACTION_DISMISS_RINGING, dismiss.action)
        service.withIntent(dismiss).startCommand(0, 2)
        // END is the state a shadow player reaches once released.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertNull(notifications.getNotification(FocusAlarmScheduler.NOTIFICATION_ID))
    }

    @Test
    fun whenNoTonePlaysTheFallbackNotificationIsPosted() {
        // No sound is saved and no media info is registered, so nothing can play.
        val service = Robolectric.buildService(FocusAlarmService::class.java, ringingIntent()).create().startCommand(0, 1)
        idleUntil { notifications.getNotification(FocusAlarmScheduler.FALLBACK_NOTIFICATION_ID) != null }
        // Exactly two players are expected, and both must have ended before the fallback
        // notification counts as posted.
        assertEquals(2, players.size)
        assertTrue(players.all { it.state == ShadowMediaPlayer.State.END })
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(
            "Your focus time has ended. Open the app to check in.",
            notifications.getNotification(FocusAlarmScheduler.FALLBACK_NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TEXT),
        )
    }

    @Test
    fun scheduleIsRefusedWithoutAccessOrDelay() {
        // Each refusal is checked alone: zero delay, then exact alarms disallowed, then
        // notifications denied, with the earlier access restored in between.
        assertFalse(FocusAlarmScheduler.schedule(context, 0L))
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        assertFalse(FocusAlarmScheduler.schedule(context, 60_000L))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertFalse(FocusAlarmScheduler.schedule(context, 60_000L))
        // None of the refused calls may leave an alarm pending.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun receiverIgnoresOtherActionsAndDropsTheCompletionWithoutAccess() {
        // An unknown action must start nothing, and so must the completion action once exact-alarm
        // access is withdrawn.
        FocusCompletionReceiver().onReceive(context, Intent("com.lordarel.app.action.OTHER"))
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        FocusCompletionReceiver().onReceive(context, Intent(FocusAlarmScheduler.ACTION_TIMER_COMPLETE))
        assertNull(shadowOf(context).nextStartedService)
    }

    @Test
    fun cancelClearsTheAlarmTheNotificationsAndTheService() {
        FocusAlarmScheduler.schedule(context, 60_000L)
        // An alarm and the fallback notification are both in place, so cancel is seen clearing
        // each and asking the service to stop.
        FocusAlarmScheduler.postFallbackNotification(context)
        FocusAlarmScheduler.cancel(context)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(FocusAlarmService::class.java.name, shadowOf(context).nextStoppedService.component?.className)
    }
}
