/*
 * Arms, cancels and presents the end-of-focus alarm. schedule sets one exact elapsed-realtime
 * wakeup whose PendingIntent sends ACTION_TIMER_COMPLETE to FocusCompletionReceiver. cancel
 * removes that alarm, both notifications and FocusAlarmService. FocusAlarmService uses
 * ensureNotificationChannel and buildRingingNotification while it rings, and calls
 * postFallbackNotification when ringing cannot start. Scheduling first checks both notification
 * permission and exact-alarm access, so nothing is armed that could not be shown.
 */
package com.lordarel.app.timer

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.SystemClock
import com.lordarel.app.MainActivity
import com.lordarel.app.R

object FocusAlarmScheduler {
    /**
     * The ongoing ringing notification and the one-shot fallback have separate IDs, so each can be
     * cleared without touching the other.
     */
    const val NOTIFICATION_ID = 4101
    const val FALLBACK_NOTIFICATION_ID = 4102

    /**
     * Shared by the completion broadcast and the open-app activity PendingIntents; broadcast and
     * activity PendingIntents are kept apart, so the shared code does not merge them.
     */
    private const val REQUEST_CODE = 4101
    const val ACTION_TIMER_COMPLETE = "com.lordarel.app.action.TIMER_COMPLETE"
    const val ACTION_START_RINGING = "com.lordarel.app.action.START_RINGING"
    const val ACTION_DISMISS_RINGING = "com.lordarel.app.action.DISMISS_RINGING"
    /**
     * ensureNotificationChannel never recreates an existing channel, so its silent settings apply
     * only to a channel first created under this ID.
     */
    const val ALARM_CHANNEL_ID = "focus_timer_alarm_active_v2"

    fun canScheduleExactAlarms(context: Context): Boolean {
        // Before Android 12 exact alarms need no special access, so the check always passes there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        return context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() ?: false
    }

    fun notificationsAllowed(context: Context): Boolean {
        // Android 13 and later require the POST_NOTIFICATIONS runtime grant; older versions have
        // no such permission to check.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }

        val manager = context.getSystemService(NotificationManager::class.java) ?: return false
        if (!manager.areNotificationsEnabled()) return false

        // A channel that does not exist yet counts as allowed, because ensureNotificationChannel
        // creates it at default importance; a channel the user set to IMPORTANCE_NONE blocks the
        // alarm.
        val channel = manager.getNotificationChannel(ALARM_CHANNEL_ID)
        return channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    fun schedule(context: Context, delayMs: Long): Boolean {
        // A zero or negative delay is refused rather than firing at once, and all checks run
        // before any alarm or notification is touched.
        if (delayMs <= 0L || !notificationsAllowed(context) || !canScheduleExactAlarms(context)) {
            return false
        }

        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return false
        val notificationManager = context.getSystemService(NotificationManager::class.java) ?: return false
        ensureNotificationChannel(context, notificationManager)
        val pendingIntent = completionPendingIntent(context)

        // Clears any alarm still armed with the same PendingIntent before the new trigger time is
        // set, so only one completion is pending.
        alarmManager.cancel(pendingIntent)
        // Clear any ringing or fallback notification left from a previous timer.
        notificationManager.cancel(NOTIFICATION_ID)
        notificationManager.cancel(FALLBACK_NOTIFICATION_ID)
        return try {
            // The trigger time is on the elapsed-realtime clock, so wall-clock changes do not move
            // it; safeAdd keeps a huge delay at Long.MAX_VALUE instead of wrapping to a negative
            // time.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime().safeAdd(delayMs),
                pendingIntent,
            )
            true
        } catch (_: SecurityException) {
            false
        }
    }

    /**
     * Unlike schedule this checks no permission, and each step tolerates a missing system service.
     */
    fun cancel(context: Context) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        val pendingIntent = completionPendingIntent(context)
        alarmManager?.cancel(pendingIntent)
        // Cancelling the PendingIntent as well as the alarm invalidates it, so the next
        // completionPendingIntent call creates a fresh one.
        pendingIntent.cancel()
        context.getSystemService(NotificationManager::class.java)?.apply {
            cancel(NOTIFICATION_ID)
            cancel(FALLBACK_NOTIFICATION_ID)
        }
        // Stopping FocusAlarmService ends any ringing tone, because its onDestroy releases the
        // player.
        context.stopService(Intent(context, FocusAlarmService::class.java))
    }

    fun postFallbackNotification(context: Context) {
        // Uses the same permission and channel checks as scheduling; runCatching swallows a failed
        // notify so callers never see an exception.
        if (!notificationsAllowed(context)) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        ensureNotificationChannel(context, manager)
        runCatching {
            manager.notify(FALLBACK_NOTIFICATION_ID, buildFallbackNotification(context))
        }
    }

    internal fun ensureNotificationChannel(context: Context, manager: NotificationManager) {
        // An existing channel is left as it is, so the settings below apply only on first
        // creation.
        if (manager.getNotificationChannel(ALARM_CHANNEL_ID) != null) return

        manager.createNotificationChannel(
            NotificationChannel(
                ALARM_CHANNEL_ID,
                context.getString(R.string.timer_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = context.getString(R.string.timer_notification_channel_description)
                // The service owns looping tone fallback, so the channel must stay silent.
                setSound(null, null)
                enableVibration(false)
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            },
        )
    }

    /**
     * Used by FocusAlarmService for startForeground. It is ongoing and not auto-cancelled, so it
     * stays until the dismiss action or the end of the service removes it.
     */
    internal fun buildRingingNotification(context: Context): Notification {
        val openApp = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val openPendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE,
            openApp,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // The dismiss action sends ACTION_DISMISS_RINGING to FocusAlarmService.
        // FALLBACK_NOTIFICATION_ID serves here only as the request code.
        val dismissPendingIntent = PendingIntent.getService(
            context,
            FALLBACK_NOTIFICATION_ID,
            Intent(context, FocusAlarmService::class.java).setAction(ACTION_DISMISS_RINGING),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        // setOnlyAlertOnce stops a re-posted ringing notification from alerting again; the sound
        // comes from the service's player, not from the channel.
        return Notification.Builder(context, ALARM_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(context.getString(R.string.timer_notification_title))
            .setContentText(context.getString(R.string.timer_notification_body))
            .setCategory(Notification.CATEGORY_ALARM)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setContentIntent(openPendingIntent)
            .addAction(
                Notification.Action.Builder(
                    Icon.createWithResource(
                        context,
                        android.R.drawable.ic_menu_close_clear_cancel,
                    ),
                    context.getString(R.string.dismiss_alarm),
                    dismissPendingIntent,
                ).build(),
            )
            .build()
    }

    /**
     * Shown when ringing cannot start. It has no dismiss action, clears itself when tapped and
     * opens MainActivity.
     */
    private fun buildFallbackNotification(context: Context): Notification {
        val openApp = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Same request code, component and flags as the ringing notification's open intent, so
        // both resolve to one activity PendingIntent.
        val openPendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE,
            openApp,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        return Notification.Builder(context, ALARM_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(context.getString(R.string.timer_notification_title))
            .setContentText(context.getString(R.string.timer_notification_fallback_body))
            .setCategory(Notification.CATEGORY_ALARM)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setAutoCancel(true)
            .setContentIntent(openPendingIntent)
            .build()
    }

    /**
     * Action, component and request code are identical on every call, so schedule and cancel
     * always address the same broadcast PendingIntent.
     */
    private fun completionPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, FocusCompletionReceiver::class.java).setAction(ACTION_TIMER_COMPLETE)
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Clamps overflow: with this at 5000 and other at Long.MAX_VALUE, MAX_VALUE − 5000 < other, so
     * the result is Long.MAX_VALUE rather than a negative wrap.
     */
    private fun Long.safeAdd(other: Long): Long {
        return if (Long.MAX_VALUE - this < other) Long.MAX_VALUE else this + other
    }
}
