/*
 * Drives the app end to end under Robolectric. Each test taps through MainActivity by its visible
 * English text and checks what the screens show, what was saved and which system screens or alarms
 * were requested. The helpers share one pattern: act through the compose rule, then wait for idle,
 * because recomposition, launched effects and saved writes all finish after the tap returns.
 * Permission and activity results are set through Robolectric shadows and handed back to the
 * activity as the system would.
 */
package com.lordarel.app

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.lordarel.app.data.AppPreferences
import com.lordarel.app.data.PreferencesRepository
import com.lordarel.app.ui.LordaRelViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The jobs done through MainActivity as a person would, one test a job and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Launches MainActivity for each test and gives access to both compose nodes and the activity.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The repository is lazy because rule.activity exists only once the rule has launched the
     * activity.
     */
    private val repository by lazy { PreferencesRepository(rule.activity) }

    /**
     * Saved preferences are cleared before each test, so every run starts from the defaults, such
     * as the 10:00 timer.
     */
    @Before
    fun clearPreferences() = runBlocking { repository.clearSavedPreferences() }

    private fun click(text: String) {
        // Matches only clickable nodes with exactly this text, such as a button or a whole
        // ChoiceRow, and runs their click action directly.
        rule.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // Lets recomposition and launched effects settle before the next step looks at the screen.
        rule.waitForIdle()
    }

    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    private fun gone(text: String) = rule.onNodeWithText(text).assertDoesNotExist()

    /** DataStore edits hop between its own thread and the main looper, so both get to run. */
    private fun waitForSaved(check: (AppPreferences) -> Boolean) {
        // Up to 100 tries with 50 ms sleeps, about 5 s, before the test fails and reports the last
        // saved value.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check(runBlocking { repository.preferences.first() })) return
            Thread.sleep(50)
        }
        fail("not saved: ${runBlocking { repository.preferences.first() }}")
    }

    /**
     * Goes from home to the task screen, continues without a task, then presses Start timer, which
     * opens TimerAlertDialog at IDLE.
     */
    private fun openTimerAlertDialog() {
        click("Start one small task")
        click("Continue without a task")
        click("Start timer")
    }

    private fun startWithoutAlerts() {
        openTimerAlertDialog()
        // Declining alerts means focus starts at once with startFocus(false).
        click("Start without background alerts")
    }

    private fun pressBack() {
        // Goes through the dispatcher like the system Back, so LordaRelApp's BackHandler receives
        // it whenever it is enabled.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
    }

    /**
     * With both allowed beforehand, START_TIMER finds both checks passing.
     */
    private fun grantAlertAccess() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @Test
    fun homeShowsWelcomeAndItsButtons() {
        shows("One small step at a time", "Everything you choose stays on this device. Nobody watches or reads it.")
        shows("Start one small task", "Settings", "Privacy & safety")
    }

    @Test
    fun taskOffersStartersAndCapsTheCustomTask() {
        click("Start one small task")
        click("Review one idea")
        rule.onNode(hasText("Review one idea") and hasClickAction()).assertIsSelected()
        // 100 characters are typed and 80 kept, because the field shows only what the view model
        // keeps.
        rule.onNode(hasSetTextAction()).performTextInput("x".repeat(100))
        rule.onNode(hasSetTextAction()).assert(hasText("x".repeat(80)))
        click("Continue")
        shows("Choose your focus time")
        // Back from duration returns to the task screen, and a second Back returns home.
        click("Back")
        shows("Pick one small task")
        click("Back")
        shows("One small step at a time")
    }

    @Test
    fun durationSavesPresetsAndRefusesInvalidCustomEntries() {
        click("Start one small task")
        click("Continue without a task")
        // Choosing a preset saves it at once.
        click("15 minutes")
        waitForSaved { it.preferredDurationMinutes == 15 }
        click("Choose custom duration")
        // An empty entry is refused, then 181 is refused as out of range, then 25 is accepted and
        // shown as the custom row.
        click("Done")
        shows("Please enter a number of minutes in the allowed range.")
        rule.onNode(hasSetTextAction()).performTextReplacement("181")
        click("Done")
        shows("Please enter a number of minutes in the allowed range.")
        rule.onNode(hasSetTextAction()).performTextReplacement("25")
        click("Done")
        shows("Custom: 25 minutes")
        // The custom value is saved just like a preset.
        waitForSaved { it.preferredDurationMinutes == 25 }
    }

    @Test
    fun alertStepAsksForNotificationsThenExactAlarmsThenStartsWithTheAlert() {
        openTimerAlertDialog()
        // Moves the dialog to REQUEST_NOTIFICATIONS.
        click("Continue for timer alerts")
        val activity = shadowOf(rule.activity)
        val request = activity.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        activity.nextStartedActivity // the permission request itself
        // Nothing else has started yet: the exact-alarm screen waits for the permission answer.
        assertNull(activity.peekNextStartedActivity())

        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Hands the answer back through the activity as the system would; the launcher callback
        // then moves to REQUEST_EXACT_ALARM.
        @Suppress("DEPRECATION")
        rule.activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED),
        )
        rule.waitForIdle()
        // Exact alarms are not yet allowed, so the effect opened the settings screen.
        val exactAlarmScreen = activity.nextStartedActivityForResult
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, exactAlarmScreen.intent.action)
        // Allowing exact alarms before returning means START_TIMER finds both allowed and passes
        // true.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        activity.receiveResult(exactAlarmScreen.intent, Activity.RESULT_OK, null)
        rule.waitForIdle()

        shows("10:00", "An alarm will ring when the time is up.")
        // The view model's application: Robolectric keeps the view model factory of the first test.
        val app = ViewModelProvider(rule.activity)[LordaRelViewModel::class.java].getApplication<Application>()
        // Exactly one alarm was scheduled for the session.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun focusCountsDownPausesResumesAndEndsInCheckIn() {
        startWithoutAlerts()
        // Started without alerts, so the focus screen says there is no background alarm.
        shows("Focusing", "10:00", "No background alarm: keep the app open to see when the time is up.")
        rule.onNodeWithText("10:00").assert(
            hasContentDescription("10 minutes 0 seconds left"),
        )
        // 30 s of ticks take 600 s left down to 570 s, shown as 9:30 once paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        click("Pause")
        shows("Paused", "9:30")
        // While paused, a further 30 s changes nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        shows("9:30")
        click("Resume")
        // 570 s remain, and 571 s pass them, ending the session and opening the check-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(571))
        rule.waitForIdle()
        shows("How are you feeling?")
    }

    @Test
    fun comingBackToFocusTurnsOffARevokedAlertAndStopLeadsToCheckIn() {
        grantAlertAccess()
        openTimerAlertDialog()
        click("Continue for timer alerts")
        shows("An alarm will ring when the time is up.")
        // Withdraws exact alarms, then passes through STARTED back to RESUMED, so FocusScreen's
        // observer sees ON_RESUME.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        // The recheck on resume turned the alert off.
        shows("No background alarm: keep the app open to see when the time is up.")
        click("Stop")
        shows("How are you feeling?")
    }

    @Test
    fun checkInNextStepAndSupport() {
        startWithoutAlerts()
        click("Stop")
        // The chosen answer shows as selected before Continue.
        click("A lot")
        rule.onNode(hasText("A lot") and hasClickAction()).assertIsSelected()
        click("Continue")
        shows("What next?")
        click("Ask for support")
        shows("Support", "What you could say", "Outside support resources have not been reviewed by this app.")
        // Back from support returns to the next-step screen.
        click("Back")
        click("Continue with one small step")
        shows("Pick one small task")
        click("Back")
        startWithoutAlerts()
        click("Stop")
        click("Skip check-in")
        click("Pause for now")
        shows("One small step at a time")
    }

    @Test
    fun systemBackFollowsTheScreenRules() {
        startWithoutAlerts()
        click("Stop")
        // Back on the check-in screen goes straight home.
        pressBack()
        shows("One small step at a time")
        startWithoutAlerts()
        click("Stop")
        click("Continue")
        click("Ask for support")
        // Back from support goes to the next-step screen, and Back again goes home.
        pressBack()
        shows("What next?")
        pressBack()
        shows("One small step at a time")
    }

    @Test
    fun settingsSaveTheDurationAndSoundInviteAndClear() {
        click("Settings")
        // English is the only language and is selected from the start.
        rule.onNode(hasText("English") and hasClickAction()).assertIsSelected()
        click("20 minutes")
        waitForSaved { it.preferredDurationMinutes == 20 }

        click("Choose alarm sound")
        val activity = shadowOf(rule.activity)
        val picker = activity.nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        // The picker was asked for alarm sounds.
        assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0))
        val sound = Uri.parse("content://media/internal/audio/media/7")
        // Returns a picked URI the way the picker would.
        activity.receiveResult(
            picker.intent,
            Activity.RESULT_OK,
            Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound),
        )
        waitForSaved { it.alarmSoundUri == sound.toString() }
        rule.waitForIdle()
        // A substring match, because the sound's title comes from the ringtone lookup or falls
        // back to the URI.
        rule.onNodeWithText("Selected sound: ", substring = true).assertExists()

        click("Invite someone")
        val chooser = activity.nextStartedActivity
        // The share is wrapped in a chooser, and the inner intent carries the subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val message = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("A focus timer for studying", message.getStringExtra(Intent.EXTRA_SUBJECT))

        click("Clear saved preferences")
        // Cancel keeps the saved 20 minutes.
        click("Cancel")
        waitForSaved { it.preferredDurationMinutes == 20 }
        click("Clear saved preferences")
        click("Clear")
        // Confirmed clearing resets every field to the AppPreferences defaults, so the sound line
        // reverts to the default.
        waitForSaved { it == AppPreferences() }
        rule.waitForIdle()
        shows("Default alarm sound")
        click("Back")
        shows("One small step at a time")
    }

    @Test
    fun unavailableSoundPickerShowsItsDialog() {
        click("Settings")
        // Robolectric now resolves intents only against registered activities, so launching the
        // picker throws ActivityNotFoundException.
        shadowOf(rule.activity.application).checkActivities(true)
        click("Choose alarm sound")
        shows("No sound picker is available on this device.")
        click("Done")
        gone("No sound picker is available on this device.")
    }

    @Test
    fun privacyReturnsToWhereItWasOpened() {
        click("Privacy & safety")
        shows("On your device", "What is sent")
        click("Back")
        shows("One small step at a time")
        click("Settings")
        // Privacy opened from settings returns to settings, recognised by its preferred focus time
        // heading.
        click("Privacy & safety")
        click("Back")
        shows("Preferred focus time")
    }
}
