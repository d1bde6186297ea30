/*
 * Checks that PreferencesRepository writes settings that a newly built LordaRelViewModel loads on
 * its own. It also checks that rejected values leave the stored ones in place and that clearing
 * brings back the defaults.
 */
package com.lordarel.app

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lordarel.app.data.AppPreferences
import com.lordarel.app.data.PreferencesRepository
import com.lordarel.app.ui.LordaRelViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val repository = PreferencesRepository(context)

    /**
     * Blocks until the first value is emitted.
     */
    private fun saved() = runBlocking { repository.preferences.first() }

    @Test
    fun savedPreferencesAreReadBackByTheNextStart() {
        runBlocking {
            // Cleared first, so values saved by other tests cannot mix in.
            repository.clearSavedPreferences()
            repository.setPreferredDuration(15)
            repository.setAlarmSoundUri("content://media/internal/audio/media/7")
        }
        val restarted = LordaRelViewModel(context)
        // The view model loads asynchronously; this polls up to 100 times, idling the main looper
        // and sleeping 20 ms, until preferencesLoaded is set.
        for (attempt in 1..100) {
            if (restarted.uiState.value.preferencesLoaded) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(
            AppPreferences("en", 15, "content://media/internal/audio/media/7"),
            restarted.uiState.value.preferences,
        )
    }

    @Test
    fun invalidValuesAreNotSavedAndClearGivesTheDefaults() {
        runBlocking {
            repository.setPreferredDuration(20)
            // 181 and 0 lie outside 1 to 180, so 20 stays stored; after the blank sound uri the
            // saved content uri is gone and the sound is back at its default.
            repository.setPreferredDuration(181)
            repository.setPreferredDuration(0)
            repository.setAlarmSoundUri("content://media/internal/audio/media/7")
            repository.setAlarmSoundUri("  ")
        }
        assertEquals(AppPreferences(preferredDurationMinutes = 20), saved())
        runBlocking { repository.clearSavedPreferences() }
        assertEquals(AppPreferences(), saved())
    }
}
