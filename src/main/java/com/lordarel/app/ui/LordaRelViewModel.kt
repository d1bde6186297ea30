/*
 * Drives the app's screen flow (task choice, duration, a running countdown, check-in, next step,
 * plus support, settings and privacy) through one immutable UI state published as a StateFlow.
 * Each action replaces that state with update and copy, so observers see a whole snapshot at once.
 * Saved preferences stream in from the repository and are merged into the state, and duration,
 * sound and language choices are written back in coroutines. The countdown pairs FocusTimer,
 * measured against elapsedRealtime, with a coroutine ticker that refreshes the remaining time,
 * while FocusAlarmScheduler holds a system alarm for a background alert; clearTimer tears all
 * three down.
 */
package com.lordarel.app.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lordarel.app.data.AppPreferences
import com.lordarel.app.data.PreferencesRepository
import com.lordarel.app.domain.FocusDuration
import com.lordarel.app.domain.FocusTimer
import com.lordarel.app.timer.FocusAlarmScheduler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class LordaRelViewModel(application: Application) : AndroidViewModel(application) {

    private val preferencesRepository = PreferencesRepository(application)
    private val focusTimer = FocusTimer()
    private val _uiState = MutableStateFlow(LordaRelUiState())
    val uiState: StateFlow<LordaRelUiState> = _uiState.asStateFlow()
    /**
     * Coroutine that refreshes remainingMs; startTimerTicker cancels any earlier one before
     * launching, so at most one runs, and clearTimer sets it back to null.
     */
    private var timerTicker: Job? = null

    init {
        viewModelScope.launch {
            // Collection lasts for the ViewModel's lifetime, and each emission marks preferences
            // as loaded.
            preferencesRepository.preferences.collect { loadedPreferences ->
                _uiState.update { state ->
                    state.copy(
                        preferences = loadedPreferences,
                        preferencesLoaded = true,
                        sessionDurationMinutes = if (state.screen == AppScreen.DURATION) {
                            loadedPreferences.preferredDurationMinutes
                        } else {
                            state.sessionDurationMinutes
                        }
                    )
                }
            }
        }
    }

    fun startTaskFlow() {
        // Ends any leftover ticker, timer and alarm before a new task flow begins.
        clearTimer()
        val state = _uiState.value
        // With preferences already loaded the screen changes at once; otherwise it waits for the
        // first value the repository emits.
        if (state.preferencesLoaded) {
            enterTaskFlow(state.preferences)
            return
        }

        viewModelScope.launch {
            val loadedPreferences = preferencesRepository.preferences.first()
            enterTaskFlow(loadedPreferences)
        }
    }

    /**
     * Starts a fresh task flow: task, alert and check-in fields are reset, and the duration is
     * seeded from the saved preference.
     */
    private fun enterTaskFlow(loadedPreferences: AppPreferences) {
        _uiState.update {
            it.copy(
                screen = AppScreen.TASK,
                preferences = loadedPreferences,
                preferencesLoaded = true,
                sessionDurationMinutes = loadedPreferences.preferredDurationMinutes,
                suggestedTaskResId = null,
                customTask = "",
                backgroundAlertEnabled = false,
                pressureResponseResId = null
            )
        }
    }

    /**
     * A suggested task and custom text exclude each other; picking one clears the other here and
     * in updateCustomTask.
     */
    fun selectSuggestedTask(stringResId: Int) {
        _uiState.update {
            it.copy(
                suggestedTaskResId = stringResId,
                customTask = ""
            )
        }
    }

    fun updateCustomTask(text: String) {
        _uiState.update {
            it.copy(
                suggestedTaskResId = null,
                customTask = text.take(MAX_CUSTOM_TASK_LENGTH)
            )
        }
    }

    fun continueToDuration() {
        _uiState.update { it.copy(screen = AppScreen.DURATION) }
    }

    fun chooseDuration(minutes: Int) {
        // Invalid minutes are ignored, leaving both state and storage untouched.
        if (!FocusDuration.isValidMinutes(minutes)) {
            return
        }
        _uiState.update { it.copy(sessionDurationMinutes = minutes) }
        // The state already holds the new value; the saved copy returns later through the
        // preferences flow.
        viewModelScope.launch {
            preferencesRepository.setPreferredDuration(minutes)
        }
    }

    /**
     * The state picks up the new sound only when the preferences flow emits it.
     */
    fun selectAlarmSound(uri: String?) {
        viewModelScope.launch {
            preferencesRepository.setAlarmSoundUri(uri)
        }
    }

    fun refreshTimerAlertAccess() {
        val state = _uiState.value
        // Only a running timer that believes its alert is on needs checking.
        if (!state.timerRunning || !state.backgroundAlertEnabled) {
            return
        }
        // Both notification permission and exact-alarm permission are needed for the alert to
        // work.
        val hasAlertAccess = FocusAlarmScheduler.notificationsAllowed(getApplication()) &&
            FocusAlarmScheduler.canScheduleExactAlarms(getApplication())
        if (hasAlertAccess) {
            return
        }

        // Access was revoked while running: drop the scheduled alarm and mark the alert as off.
        FocusAlarmScheduler.cancel(getApplication())
        _uiState.update { current ->
            if (current.screen == AppScreen.FOCUS && current.timerRunning) {
                current.copy(backgroundAlertEnabled = false)
            } else {
                current
            }
        }
    }

    fun startFocus(backgroundAlertAccessGranted: Boolean) {
        val now = SystemClock.elapsedRealtime()
        // For example, 25 minutes gives 1,500,000 ms.
        val durationMs = _uiState.value.sessionDurationMinutes * MILLIS_PER_MINUTE
        // If the timer refuses to start, nothing else changes.
        if (!focusTimer.start(durationMs, now)) {
            return
        }

        // Any older alarm is cancelled first so only one stays pending.
        FocusAlarmScheduler.cancel(getApplication())
        // The alert is on only when the caller reports access and scheduling succeeds.
        val backgroundAlertEnabled = backgroundAlertAccessGranted &&
            FocusAlarmScheduler.schedule(getApplication(), durationMs)
        _uiState.update {
            it.copy(
                screen = AppScreen.FOCUS,
                remainingMs = durationMs,
                timerRunning = true,
                backgroundAlertEnabled = backgroundAlertEnabled
            )
        }
        startTimerTicker()
    }

    fun pauseFocus() {
        val now = SystemClock.elapsedRealtime()
        val remaining = focusTimer.remainingMs(now)
        // If the time has already run out, pausing finishes the session instead.
        if (remaining <= 0L) {
            finishFocus()
            return
        }

        // The flag survives the cancelled alarm so resumeFocus knows to schedule it again.
        val hasBackgroundAlert = _uiState.value.backgroundAlertEnabled
        FocusAlarmScheduler.cancel(getApplication())
        focusTimer.pause(now)
        timerTicker?.cancel()
        _uiState.update {
            it.copy(
                remainingMs = focusTimer.remainingMs(now),
                timerRunning = false,
                backgroundAlertEnabled = hasBackgroundAlert
            )
        }
    }

    fun resumeFocus() {
        val now = SystemClock.elapsedRealtime()
        if (!focusTimer.resume(now)) {
            return
        }

        val remaining = focusTimer.remainingMs(now)
        // The alarm is rescheduled for the time left, e.g. 600,000 ms after pausing with ten
        // minutes remaining.
        val hasBackgroundAlert = _uiState.value.backgroundAlertEnabled &&
            FocusAlarmScheduler.schedule(getApplication(), remaining)
        _uiState.update {
            it.copy(
                remainingMs = remaining,
                timerRunning = true,
                backgroundAlertEnabled = hasBackgroundAlert
            )
        }
        startTimerTicker()
    }

    /**
     * Ends the session early and goes to check-in without waiting for zero.
     */
    fun stopFocus() {
        clearTimer()
        _uiState.update {
            it.copy(
                screen = AppScreen.CHECK_IN,
                remainingMs = 0L,
                timerRunning = false,
                backgroundAlertEnabled = false
            )
        }
    }

    fun selectPressureResponse(stringResId: Int) {
        _uiState.update { it.copy(pressureResponseResId = stringResId) }
    }

    fun continueAfterCheckIn() {
        _uiState.update {
            it.copy(
                screen = AppScreen.NEXT_STEP,
                pressureResponseResId = null
            )
        }
    }

    /**
     * Has the same effect as continueAfterCheckIn.
     */
    fun skipCheckIn() {
        _uiState.update {
            it.copy(
                screen = AppScreen.NEXT_STEP,
                pressureResponseResId = null
            )
        }
    }

    /**
     * Starts another task while keeping the saved preferences.
     */
    fun continueWithOneSmallStep() {
        clearTimer()
        _uiState.update {
            it.copy(
                screen = AppScreen.TASK,
                suggestedTaskResId = null,
                customTask = "",
                backgroundAlertEnabled = false,
                pressureResponseResId = null
            )
        }
    }

    fun pauseForNow() {
        returnHome()
    }

    fun askForSupport() {
        _uiState.update { it.copy(screen = AppScreen.SUPPORT) }
    }

    fun openSettings() {
        _uiState.update { it.copy(screen = AppScreen.SETTINGS) }
    }

    /**
     * Remembers the current screen so goBack from PRIVACY returns to it.
     */
    fun openPrivacy() {
        _uiState.update {
            it.copy(
                privacyReturnScreen = it.screen,
                screen = AppScreen.PRIVACY
            )
        }
    }

    /**
     * The stored language reaches the state through the preferences flow.
     */
    fun selectEnglish() {
        viewModelScope.launch {
            preferencesRepository.setLanguage("en")
        }
    }

    fun clearSavedPreferences() {
        viewModelScope.launch {
            preferencesRepository.clearSavedPreferences()
            // Storage is cleared first, then the state is set to defaults as well.
            _uiState.update {
                it.copy(
                    preferences = AppPreferences(),
                    sessionDurationMinutes = PreferencesRepository.DEFAULT_DURATION_MINUTES
                )
            }
        }
    }

    fun goBack() {
        // Leaving the focus, check-in or next-step screens abandons the flow through returnHome,
        // which also clears the timer.
        when (_uiState.value.screen) {
            AppScreen.HOME -> Unit
            AppScreen.TASK -> returnHome()
            AppScreen.DURATION -> _uiState.update { it.copy(screen = AppScreen.TASK) }
            AppScreen.FOCUS -> returnHome()
            AppScreen.CHECK_IN -> returnHome()
            AppScreen.NEXT_STEP -> returnHome()
            AppScreen.SUPPORT -> _uiState.update { it.copy(screen = AppScreen.NEXT_STEP) }
            AppScreen.SETTINGS -> _uiState.update { it.copy(screen = AppScreen.HOME) }
            AppScreen.PRIVACY -> _uiState.update { it.copy(screen = it.privacyReturnScreen) }
        }
    }

    /**
     * Shared reset to HOME that clears the timer along with task, countdown, alert and check-in
     * fields.
     */
    private fun returnHome() {
        clearTimer()
        _uiState.update {
            it.copy(
                screen = AppScreen.HOME,
                suggestedTaskResId = null,
                customTask = "",
                remainingMs = 0L,
                timerRunning = false,
                backgroundAlertEnabled = false,
                pressureResponseResId = null
            )
        }
    }

    private fun startTimerTicker() {
        timerTicker?.cancel()
        timerTicker = viewModelScope.launch {
            // The loop ends once the timer stops running, as after a pause, or when the job is
            // cancelled.
            while (isActive && focusTimer.isRunning) {
                val now = SystemClock.elapsedRealtime()
                val remaining = focusTimer.remainingMs(now)
                // Reaching zero moves to check-in and ends this coroutine.
                if (remaining <= 0L) {
                    finishFocus()
                    return@launch
                }

                _uiState.update {
                    // Remaining time is written only while FOCUS is shown and running, so a pause
                    // or screen change is not overwritten.
                    if (it.screen == AppScreen.FOCUS && it.timerRunning) {
                        it.copy(remainingMs = remaining)
                    } else {
                        it
                    }
                }
                delay(TIMER_UPDATE_INTERVAL_MS)
            }
        }
    }

    /**
     * Reached from the ticker at zero or from pauseFocus once the time is up; it moves to CHECK_IN
     * and keeps the alert flag as it was.
     */
    private fun finishFocus() {
        timerTicker?.cancel()
        focusTimer.stop()
        _uiState.update {
            it.copy(
                screen = AppScreen.CHECK_IN,
                remainingMs = 0L,
                timerRunning = false
            )
        }
    }

    /**
     * Shared teardown used before starting or leaving a flow.
     */
    private fun clearTimer() {
        timerTicker?.cancel()
        timerTicker = null
        focusTimer.stop()
        FocusAlarmScheduler.cancel(getApplication())
    }

    /**
     * Stops the ticker and timer when the ViewModel is destroyed.
     */
    override fun onCleared() {
        timerTicker?.cancel()
        focusTimer.stop()
        super.onCleared()
    }

    companion object {
        const val MAX_CUSTOM_TASK_LENGTH = 80
        private const val MILLIS_PER_MINUTE = 60_000L
        private const val TIMER_UPDATE_INTERVAL_MS = 1_000L
    }
}
