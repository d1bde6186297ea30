/*
 * Declares the app's preferences DataStore on Context, plus typed keys for language, preferred
 * focus duration in minutes and alarm sound URI.
 */
package com.lordarel.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.PreferencesKeys

private val Context.lordaRelDataStore by preferencesDataStore(name = "study_steady_preferences")
private val languageKey = PreferencesKeys.stringKey("language")
private val preferredDurationKey = PreferencesKeys.intKey("preferred_duration_minutes")
private val alarmSoundUriKey = PreferencesKeys.stringKey("alarm_sound_uri")
