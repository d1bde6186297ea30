/*
 * Reacts to the timer-complete broadcast: if notifications and exact alarms are both allowed, it
 * starts FocusAlarmService to ring; otherwise it does nothing.
 */
package com.lordarel.app.timer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class FocusCompletionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != FocusAlarmScheduler.ACTION_TIMER_COMPLETE) return

        val appContext = context.applicationContext
        if (!FocusAlarmScheduler.notificationsAllowed(appContext) || !FocusAlarmScheduler.canScheduleExactAlarms(appContext)) {
            return
        }

        val serviceIntent = Intent(appContext, FocusAlarmService::class.java).apply {
            action = FocusAlarmScheduler.ACTION_START_RINGING
        }

        try {
            appContext.startForegroundService(serviceIntent)
        } catch (_: RuntimeException) {
            FocusAlarmScheduler.postFallbackNotification(appContext)
        }
    }
}
