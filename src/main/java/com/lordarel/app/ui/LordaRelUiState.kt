package com.lordarel.app.ui

import com.lordarel.app.data.AppPreferences
import com.lordarel.app.data.PreferencesRepository

data class LordaRelUiState(
    val screen: AppScreen = AppScreen.HOME,
    val preferences: AppPreferences = AppPreferences(),
    val preferencesLoaded: Boolean = false,
    val sessionDurationMinutes: Int = PreferencesRepository.DEFAULT_DURATION_MINUTES,
    val suggestedTaskResId: Int? = null,
    val customTask: String = "",
    val remainingMs: Long = 0L,
    val timerRunning: Boolean = false,
    /** Whether the current session uses the background alert. */
    val backgroundAlertEnabled: Boolean = false,
    val pressureResponseResId: Int? = null,
    /** Screen to return to when leaving PRIVACY. */
    val privacyReturnScreen: AppScreen = AppScreen.HOME,
)
