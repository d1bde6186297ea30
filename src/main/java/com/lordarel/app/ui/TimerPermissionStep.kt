/*
 * States for asking notification and exact-alarm permissions before the timer starts.
 */
package com.lordarel.app.ui

internal enum class TimerPermissionStep {
    IDLE,
    REQUEST_NOTIFICATIONS,
    REQUEST_EXACT_ALARM,
    START_TIMER,
}
