/*
 * Reads and writes user settings through a preferences DataStore. The preferences flow turns each
 * stored snapshot into AppPreferences and substitutes defaults for missing or rejected values.
 * Each suspend setter runs one atomic edit, and the flow then re-emits the result.
 */
package com.lordarel.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.lordarel.app.domain.FocusDuration
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/*
 * Declares the app's preferences DataStore on Context, plus typed keys for language, preferred
 * focus duration in minutes and alarm sound URI.
 */
private val Context.lordaRelDataStore by preferencesDataStore(name = "study_steady_preferences")
private val languageKey = stringPreferencesKey("language")
private val preferredDurationKey = intPreferencesKey("preferred_duration_minutes")
private val alarmSoundUriKey = stringPreferencesKey("alarm_sound_uri")

class PreferencesRepository(
    context: Context,
) {
    // applicationContext ties the store to the application lifetime rather than to whatever caller
    // context was passed.
    private val dataStore: DataStore<Preferences> = context.applicationContext.lordaRelDataStore

    val preferences: Flow<AppPreferences> = dataStore.data
        .catch { error ->
            if (error is IOException) {
                // An unreadable file counts as empty, so collectors get all defaults instead of an
                // error.
                emit(emptyPreferences())
            } else {
                // Other exceptions propagate and end the flow for its collector.
                throw error
            }
        }
        .map(::toAppPreferences)

    suspend fun setLanguage(language: String) {
        // Any value other than "en" is stored as "en"; for example, "fr" becomes "en".
        dataStore.edit { preferences ->
            preferences[languageKey] = when (language) {
                "en" -> language
                else -> "en"
            }
        }
    }

    suspend fun setPreferredDuration(minutes: Int) {
        // Minutes rejected by FocusDuration.isValidMinutes are dropped silently, leaving the
        // stored value unchanged.
        if (!FocusDuration.isValidMinutes(minutes)) {
            return
        }

        dataStore.edit { preferences ->
            preferences[preferredDurationKey] = minutes
        }
    }

    suspend fun setAlarmSoundUri(uri: String?) {
        // A null, empty or whitespace-only URI removes the key, so reads yield null.
        dataStore.edit { preferences ->
            if (uri.isNullOrBlank()) {
                preferences.remove(alarmSoundUriKey)
            } else {
                preferences[alarmSoundUriKey] = uri
            }
        }
    }

    suspend fun clearSavedPreferences() {
        // Removes every key, so the next emission carries all defaults.
        dataStore.edit { it.clear() }
    }

    private fun toAppPreferences(preferences: Preferences): AppPreferences {
        // A stored duration that is absent or fails isValidMinutes becomes
        // DEFAULT_DURATION_MINUTES (10).
        return AppPreferences(
            language = when (preferences[languageKey]) {
                "en" -> "en"
                else -> "en"
            },
            preferredDurationMinutes = preferences[preferredDurationKey]
                ?.takeIf { FocusDuration.isValidMinutes(it) }
                ?: DEFAULT_DURATION_MINUTES,
            alarmSoundUri = preferences[alarmSoundUriKey]?.takeIf { it.isNotBlank() },
        )
    }

    companion object {
        /**
         * AppPreferences also uses this as its constructor default, so both paths agree.
         */
        const val DEFAULT_DURATION_MINUTES = 10
        val SUPPORTED_DURATIONS_MINUTES = setOf(5, 10, 15, 20)
    }
}
