/*
 * Limits focus durations to an inclusive range of 1 to 180 minutes.
 */
package com.lordarel.app.domain

object FocusDuration {
    const val MIN_MINUTES = 1
    const val MAX_MINUTES = 180

    fun isValidMinutes(minutes: Int): Boolean {
        return minutes in MIN_MINUTES..MAX_MINUTES
    }
}
