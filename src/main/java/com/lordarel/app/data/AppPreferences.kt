/*
 * Immutable snapshot of user settings, each field defaulted when unset.
 */
package com.lordarel.app.data

data class AppPreferences(
    val language: String = "en",
    val preferredDurationMinutes: Int = PreferencesRepository.DEFAULT_DURATION_MINUTES,
    val alarmSoundUri: String? = null,
)
