/*
 * Renders each screen from the view model's uiState and turns every tap into a call on
 * LordaRelViewModel, through which navigation and saved choices go. LordaRelApp picks one screen
 * by uiState.screen. Every screen is built on Screen, a scrolling titled column, and reuses
 * Section, ChoiceRow, ChoiceGroup and BackButton. Open dialogs and the half-typed custom duration
 * are kept in rememberSaveable, so they survive recreation without reaching the view model.
 * Starting a timer runs TimerAlertDialog, which walks notification and exact-alarm requests before
 * calling startFocus, and the focus screen rechecks alert access on every resume.
 */
package com.lordarel.app.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lordarel.app.R
import com.lordarel.app.data.PreferencesRepository
import com.lordarel.app.domain.FocusDuration
import com.lordarel.app.timer.FocusAlarmScheduler
import kotlinx.coroutines.launch

/**
 * Starter tasks for the task screen. ChoiceGroup marks the one whose resource id equals
 * uiState.suggestedTaskResId, so these ids are the values passed to selectSuggestedTask.
 */
private val SUGGESTED_TASKS = listOf(
    R.string.task_read_one_page,
    R.string.task_review_one_idea,
    R.string.task_try_one_question,
    R.string.task_write_first_sentence,
)

/**
 * Check-in answers, passed by resource id to selectPressureResponse and matched against
 * pressureResponseResId; the list order is the display order.
 */
private val PRESSURE_RESPONSES = listOf(
    R.string.pressure_a_little,
    R.string.pressure_some,
    R.string.pressure_a_lot,
    R.string.pressure_not_sure,
)

/**
 * Shows the screen that uiState names; the system Back goes through goBack on every screen but
 * HOME.
 */
@Composable
fun LordaRelApp(viewModel: LordaRelViewModel) {
    // collectAsStateWithLifecycle collects only while the activity is at least STARTED, so updates
    // made in the background appear on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // On HOME the handler is disabled, so Back there is left to the activity's default handling
    // instead of goBack.
    BackHandler(enabled = uiState.screen != AppScreen.HOME, onBack = viewModel::goBack)
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Screens that read state get uiState; the rest need only the view model for their
        // buttons.
        when (uiState.screen) {
            AppScreen.HOME -> HomeScreen(viewModel)
            AppScreen.TASK -> TaskScreen(uiState, viewModel)
            AppScreen.DURATION -> DurationScreen(uiState, viewModel)
            AppScreen.FOCUS -> FocusScreen(uiState, viewModel)
            AppScreen.CHECK_IN -> CheckInScreen(uiState, viewModel)
            AppScreen.NEXT_STEP -> NextStepScreen(viewModel)
            AppScreen.SUPPORT -> SupportScreen(viewModel)
            AppScreen.SETTINGS -> SettingsScreen(uiState, viewModel)
            AppScreen.PRIVACY -> PrivacyScreen(viewModel)
        }
    }
}

@Composable
fun BodyText(@StringRes resId: Int) {
    Text(stringResource(resId), style = MaterialTheme.typography.bodyLarge)
}

@Composable
private fun Screen(@StringRes titleResId: Int, content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters. safeDrawingPadding keeps the column clear of system bars and
    // cutouts, and the 24dp padding comes after verticalScroll, so it scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(stringResource(titleResId), style = MaterialTheme.typography.headlineMedium)
        content()
    }
}

@Composable
private fun Section(content: @Composable () -> Unit) {
    // A tinted rounded card that stacks its content 8dp apart; it is used for notes and for each
    // privacy topic.
    Surface(color = MaterialTheme.colorScheme.surfaceVariant, shape = MaterialTheme.shapes.medium) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            content()
        }
    }
}

@Composable
private fun SectionTitle(@StringRes resId: Int) {
    Text(stringResource(resId), style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun ChoiceRow(text: String, selected: Boolean, summary: String? = null, onClick: () -> Unit) {
    // Making the whole row selectable puts the text inside the tap target and gives accessibility
    // one radio-button node. onClick = null on the RadioButton below leaves every click to the
    // row.
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(selected, onClick = onClick, role = Role.RadioButton)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Column(Modifier.padding(start = 12.dp)) {
            Text(text)
            // The summary line appears only when one is passed, as for the custom duration row.
            summary?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/** One choice among string resources, each shown by its text. */
@Composable
private fun ChoiceGroup(options: List<Int>, selected: Int?, onSelect: (Int) -> Unit) {
    // selectableGroup tells accessibility services that these rows form one single-choice group.
    Column(Modifier.selectableGroup()) {
        for (option in options) {
            // A null selected matches no option, so no row is marked until a choice is made.
            ChoiceRow(stringResource(option), selected == option) { onSelect(option) }
        }
    }
}

@Composable
private fun BackButton(onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, content = ComposableSingletonsLordaRelAppKt.backLabel)
}

@Composable
private fun HomeScreen(viewModel: LordaRelViewModel) {
    Screen(R.string.welcome_title) {
        BodyText(R.string.welcome_body)
        Section(ComposableSingletonsLordaRelAppKt.welcomePrivacyNote)
        Button(onClick = viewModel::startTaskFlow) { Text(stringResource(R.string.start_one_small_task)) }
        OutlinedButton(
            onClick = viewModel::openSettings,
            content = ComposableSingletonsLordaRelAppKt.settingsLabel,
        )
        TextButton(onClick = viewModel::openPrivacy) { Text(stringResource(R.string.privacy_safety)) }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TaskScreen(uiState: LordaRelUiState, viewModel: LordaRelViewModel) {
    // The requester is bound to the text field below and is handed to bringTaskIntoView each time
    // the field gains focus.
    val requester = remember { BringIntoViewRequester() }
    // The scope is tied to this composition, so a request still running is cancelled when the
    // screen is left. onFocusEvent is not a coroutine, so the call is launched in this scope.
    val scope = rememberCoroutineScope()
    Screen(R.string.task_title) {
        BodyText(R.string.task_intro)
        // The field shows uiState.customTask rather than its own copy, so each keystroke goes
        // through updateCustomTask and the field displays whatever that keeps. Any length limit
        // takes effect there.
        OutlinedTextField(
            value = uiState.customTask,
            onValueChange = viewModel::updateCustomTask,
            modifier = Modifier
                .fillMaxWidth()
                .bringIntoViewRequester(requester)
                .onFocusEvent { if (it.isFocused) scope.launch { bringTaskIntoView(requester) } },
            label = { Text(stringResource(R.string.custom_task_label)) },
            placeholder = ComposableSingletonsLordaRelAppKt.customTaskHint,
            supportingText = ComposableSingletonsLordaRelAppKt.customTaskCharacterLimit,
        )
        BodyText(R.string.task_or_choose_starter)
        ChoiceGroup(SUGGESTED_TASKS, uiState.suggestedTaskResId, viewModel::selectSuggestedTask)
        // Both buttons call continueToDuration. They differ only in wording, for whether a task
        // was picked or not.
        Button(onClick = viewModel::continueToDuration) { Text(stringResource(R.string.continue_label)) }
        TextButton(onClick = viewModel::continueToDuration) {
            Text(stringResource(R.string.continue_without_task))
        }
        BackButton(viewModel::goBack)
    }
}

@Composable
private fun DurationScreen(uiState: LordaRelUiState, viewModel: LordaRelViewModel) {
    // The flag is saved across recreation, so rotating the device keeps the alert dialog open.
    var showTimerAlertDialog by rememberSaveable { mutableStateOf(false) }
    Screen(R.string.choose_focus_time) {
        BodyText(R.string.duration_intro)
        // Here the selection follows the session duration. SettingsScreen passes the saved
        // preferred duration instead, and both choose through chooseDuration.
        DurationChoices(uiState.sessionDurationMinutes, viewModel::chooseDuration)
        // Start timer does not start the session itself. TimerAlertDialog calls startFocus once
        // its steps finish or alerts are declined.
        Button(onClick = { showTimerAlertDialog = true }) { Text(stringResource(R.string.start_timer)) }
        BackButton(viewModel::goBack)
    }
    // It is composed after Screen, so the dialog sits on top. Closing it only resets the flag.
    if (showTimerAlertDialog) {
        TimerAlertDialog(viewModel) { showTimerAlertDialog = false }
    }
}

/** The presets, the saved or chosen custom value when it is none of them, and the custom dialog. */
@Composable
private fun DurationChoices(selectedMinutes: Int, onChoose: (Int) -> Unit) {
    var showCustomDialog by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.selectableGroup()) {
        // One radio row per preset, labelled through the plural resource; for example, 15 becomes
        // "15 minutes".
        for (minutes in PreferencesRepository.SUPPORTED_DURATIONS_MINUTES) {
            ChoiceRow(pluralStringResource(R.plurals.minutes_format, minutes, minutes), selectedMinutes == minutes) {
                onChoose(minutes)
            }
        }
        // A value outside the presets, such as a custom 25, gets one extra row whose summary
        // carries "25 minutes". With a preset value this row is absent.
        if (selectedMinutes !in PreferencesRepository.SUPPORTED_DURATIONS_MINUTES) {
            val minutesText = pluralStringResource(R.plurals.minutes_format, selectedMinutes, selectedMinutes)
            // This row is always shown selected, and its empty click handler leaves the choice as
            // it is.
            ChoiceRow(
                stringResource(R.string.custom_duration),
                selected = true,
                summary = stringResource(R.string.custom_duration_summary, minutesText),
            ) {}
        }
    }
    // The button sits outside the selectableGroup column, so accessibility does not count it as
    // one of the choices.
    OutlinedButton(
        onClick = { showCustomDialog = true },
        content = ComposableSingletonsLordaRelAppKt.chooseCustomDurationLabel,
    )
    if (showCustomDialog) {
        // A valid custom value reaches the same onChoose as a preset, so it is handled the same
        // way.
        CustomDurationDialog(onDismiss = { showCustomDialog = false }, onChoose = onChoose)
    }
}

/** A blank or out-of-range entry shows custom_duration_invalid and chooses nothing. */
@Composable
private fun CustomDurationDialog(onDismiss: () -> Unit, onChoose: (Int) -> Unit) {
    // Entry text and error flag are both saved, so a rotation keeps what was typed and whether it
    // was refused.
    var text by rememberSaveable { mutableStateOf("") }
    var invalid by rememberSaveable { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val minutes = text.trim().toIntOrNull()
                    if (minutes != null && FocusDuration.isValidMinutes(minutes)) {
                        // Reached only when the trimmed text parses as an Int that passes
                        // isValidMinutes. " 25 " gives 25, while "", "2.5" or "abc" give null and
                        // take the error branch. The value is chosen first, then the dialog
                        // closes.
                        onChoose(minutes)
                        onDismiss()
                    } else {
                        // The dialog stays open and shows the error until the text is edited.
                        invalid = true
                    }
                },
            ) {
                Text(stringResource(R.string.done))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsLordaRelAppKt.customDurationCancelLabel)
        },
        title = ComposableSingletonsLordaRelAppKt.customDurationTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                BodyText(R.string.custom_duration_body)
                // The limits shown come from FocusDuration.MIN_MINUTES and MAX_MINUTES, so they
                // change with those constants.
                Text(
                    stringResource(
                        R.string.custom_duration_limits,
                        FocusDuration.MIN_MINUTES,
                        FocusDuration.MAX_MINUTES,
                    ),
                )
                // Any edit clears the error, so it returns only on the next refused Done. The
                // number keyboard is only a hint; anything that is not a whole number still fails
                // at Done.
                OutlinedTextField(
                    value = text,
                    onValueChange = {
                        text = it
                        invalid = false
                    },
                    placeholder = ComposableSingletonsLordaRelAppKt.customDurationHint,
                    isError = invalid,
                    supportingText = if (invalid) {
                        { Text(stringResource(R.string.custom_duration_invalid)) }
                    } else {
                        null
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            }
        },
    )
}

/**
 * Asks whether to use timer alerts. Continuing walks TimerPermissionStep in order and starts with
 * the alert only when notifications and exact alarms are both allowed by then.
 */
@Composable
private fun TimerAlertDialog(viewModel: LordaRelViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The saved step drives the flow: each assignment reruns the LaunchedEffect below with the new
    // value.
    var step by rememberSaveable { mutableStateOf(TimerPermissionStep.IDLE) }
    // The callback ignores whether the permission was granted and moves on. The grant is checked
    // again at START_TIMER.
    val notificationPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        step = TimerPermissionStep.REQUEST_EXACT_ALARM
    }
    // The result code is ignored, so any return from the settings screen moves on. START_TIMER
    // checks access again.
    val exactAlarmAccess = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        step = TimerPermissionStep.START_TIMER
    }
    // The effect is keyed on step, so setting step inside a branch restarts it on the next branch.
    // Steps that need nothing from the person chain on without a tap.
    LaunchedEffect(step) {
        when (step) {
            TimerPermissionStep.IDLE -> Unit
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
            // versions this step is skipped.
            TimerPermissionStep.REQUEST_NOTIFICATIONS ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    step = TimerPermissionStep.REQUEST_EXACT_ALARM
                }
            // The exact-alarm settings screen exists from API 31 and opens only while access is
            // still missing. The package: URI points it at this app's entry.
            TimerPermissionStep.REQUEST_EXACT_ALARM ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !FocusAlarmScheduler.canScheduleExactAlarms(context)) {
                    exactAlarmAccess.launch(
                        Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}")),
                    )
                } else {
                    step = TimerPermissionStep.START_TIMER
                }
            // Closes the dialog, then starts focus with the alert only if both checks pass now.
            // For example, notifications denied but exact alarms allowed gives startFocus(false).
            TimerPermissionStep.START_TIMER -> {
                onDismiss()
                viewModel.startFocus(
                    FocusAlarmScheduler.notificationsAllowed(context) &&
                        FocusAlarmScheduler.canScheduleExactAlarms(context),
                )
            }
        }
    }
    // The question shows only while IDLE. Once Continue is pressed it disappears while the effect
    // runs the steps and any system screens.
    if (step == TimerPermissionStep.IDLE) {
        // Tapping outside or pressing Back only closes the dialog. Continue just sets the first
        // step for the effect, while the start-without button calls startFocus(false) at once.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = { step = TimerPermissionStep.REQUEST_NOTIFICATIONS },
                    content = ComposableSingletonsLordaRelAppKt.continueForTimerAlertsLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        onDismiss()
                        viewModel.startFocus(false)
                    },
                    content = ComposableSingletonsLordaRelAppKt.startWithoutBackgroundAlertsLabel,
                )
            },
            title = ComposableSingletonsLordaRelAppKt.timerAlertPermissionTitle,
            text = ComposableSingletonsLordaRelAppKt.timerAlertPermissionBody,
        )
    }
}

@Composable
private fun FocusScreen(uiState: LordaRelUiState, viewModel: LordaRelViewModel) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so the observer is added once per owner rather than on each
    // recomposition of the ticking timer.
    DisposableEffect(lifecycleOwner) {
        // Every ON_RESUME rechecks alert access. This lets refreshTimerAlertAccess catch access
        // withdrawn in system settings while the app was away.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshTimerAlertAccess()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // Whole seconds rounded up, so 0:00 shows only when the time is up.
    val totalSeconds = ((uiState.remainingMs + 999L) / 1000L).toInt()
    // Worked values: 600000 ms gives 600 s, shown as 10:00; 570000 ms gives 570 s, 9:30; 1 ms
    // gives 1 s, 0:01.
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    // The semantics description gives screen readers the time in words instead of digits, e.g. "10
    // minutes 0 seconds left" in English.
    val spokenTime = stringResource(
        R.string.timer_accessibility,
        pluralStringResource(R.plurals.minutes_format, minutes, minutes),
        pluralStringResource(R.plurals.seconds_format, seconds, seconds),
    )
    // The title alone tells running from paused.
    Screen(if (uiState.timerRunning) R.string.timer_running else R.string.timer_paused) {
        Text(
            stringResource(R.string.timer_display, minutes, seconds),
            Modifier.semantics { contentDescription = spokenTime },
            style = MaterialTheme.typography.displayLarge,
        )
        // backgroundAlertEnabled decides whether the text promises an alarm or asks to keep the
        // app open.
        BodyText(
            if (uiState.backgroundAlertEnabled) {
                R.string.focus_background_alert_enabled
            } else {
                R.string.focus_background_alert_unavailable
            },
        )
        // Only one of Pause and Resume is shown, matching timerRunning; Stop below is offered in
        // both states.
        if (uiState.timerRunning) {
            Button(onClick = viewModel::pauseFocus) { Text(stringResource(R.string.pause)) }
        } else {
            Button(onClick = viewModel::resumeFocus) { Text(stringResource(R.string.resume)) }
        }
        OutlinedButton(onClick = viewModel::stopFocus) { Text(stringResource(R.string.stop)) }
    }
}

@Composable
private fun CheckInScreen(uiState: LordaRelUiState, viewModel: LordaRelViewModel) {
    Screen(R.string.check_in_title) {
        BodyText(R.string.check_in_intro)
        ChoiceGroup(PRESSURE_RESPONSES, uiState.pressureResponseResId, viewModel::selectPressureResponse)
        // Continue and Skip call different view model methods, and either leads on to the
        // next-step screen.
        Button(onClick = viewModel::continueAfterCheckIn) { Text(stringResource(R.string.continue_label)) }
        TextButton(onClick = viewModel::skipCheckIn) { Text(stringResource(R.string.skip_check_in)) }
    }
}

@Composable
private fun NextStepScreen(viewModel: LordaRelViewModel) {
    Screen(R.string.next_step_title) {
        BodyText(R.string.next_step_intro)
        Button(onClick = viewModel::continueWithOneSmallStep) { Text(stringResource(R.string.continue_one_step)) }
        OutlinedButton(onClick = viewModel::pauseForNow) { Text(stringResource(R.string.pause_for_now)) }
        OutlinedButton(onClick = viewModel::askForSupport) { Text(stringResource(R.string.ask_for_support)) }
    }
}

@Composable
private fun SupportScreen(viewModel: LordaRelViewModel) {
    Screen(R.string.support_title) {
        BodyText(R.string.support_people)
        BodyText(R.string.support_immediate_danger)
        BodyText(R.string.support_not_monitored)
        Section(ComposableSingletonsLordaRelAppKt.supportResourcesNotReviewed)
        Section(ComposableSingletonsLordaRelAppKt.supportScript)
        BackButton(viewModel::goBack)
    }
}

@Composable
private fun SettingsScreen(uiState: LordaRelUiState, viewModel: LordaRelViewModel) {
    val context = LocalContext.current
    // Settings show the saved preferences, not the current session's values.
    val preferences = uiState.preferences
    var showPickerUnavailable by rememberSaveable { mutableStateOf(false) }
    var showClearConfirm by rememberSaveable { mutableStateOf(false) }
    // Only RESULT_OK changes the sound, so a cancelled picker leaves the saved one as is. A result
    // with no picked URI passes null on.
    val alarmSoundPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The typed getParcelableExtra overload needs API 33, so the older one is used.
            @Suppress("DEPRECATION")
            val picked = result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            viewModel.selectAlarmSound(picked?.toString())
        }
    }
    Screen(R.string.settings_title) {
        SectionTitle(R.string.language_setting)
        // The only language row. It reads as selected while the saved language is "en".
        ChoiceRow(stringResource(R.string.english_only), preferences.language == "en", onClick = viewModel::selectEnglish)
        BodyText(R.string.english_only_note)

        SectionTitle(R.string.preferred_duration)
        DurationChoices(preferences.preferredDurationMinutes, viewModel::chooseDuration)

        SectionTitle(R.string.alarm_sound_setting)
        val soundUri = preferences.alarmSoundUri
        // No saved URI means the default alarm sound.
        if (soundUri == null) {
            BodyText(R.string.default_alarm_sound)
        } else {
            // Keyed on the URI, so the ringtone lookup runs again only when the sound changes.
            // When no ringtone is found, the raw URI string is shown instead.
            val title = remember(soundUri) {
                RingtoneManager.getRingtone(context, Uri.parse(soundUri))?.getTitle(context) ?: soundUri
            }
            Text(stringResource(R.string.selected_alarm_sound, title), style = MaterialTheme.typography.bodyLarge)
        }
        // Opens the system picker for alarm sounds, with no silent option and with the current
        // sound preselected when there is one.
        OutlinedButton(
            onClick = {
                val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                    .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
                    .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, soundUri?.let(Uri::parse))
                try {
                    // When no activity can handle the picker, the exception opens an explanatory
                    // dialog instead.
                    alarmSoundPicker.launch(intent)
                } catch (_: ActivityNotFoundException) {
                    showPickerUnavailable = true
                }
            },
        ) {
            Text(stringResource(R.string.choose_alarm_sound))
        }
        BodyText(R.string.alarm_sound_note)

        BodyText(R.string.invite_description)
        // Builds a plain-text share whose subject and message come from resources and always wraps
        // it in a chooser.
        OutlinedButton(
            onClick = {
                val message = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.invite_subject))
                    .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_message))
                context.startActivity(Intent.createChooser(message, context.getString(R.string.invite_chooser_title)))
            },
        ) {
            Text(stringResource(R.string.invite_someone))
        }

        BodyText(R.string.clear_preferences_description)
        // Clearing takes two taps; this one only opens the confirmation.
        OutlinedButton(onClick = { showClearConfirm = true }) { Text(stringResource(R.string.clear_preferences)) }

        BodyText(R.string.attribution)
        // Privacy opened from here returns to settings on Back, as the tests expect.
        TextButton(onClick = viewModel::openPrivacy) { Text(stringResource(R.string.privacy_link)) }
        BackButton(viewModel::goBack)
    }
    // Dialogs are composed after Screen, so they cover it.
    if (showPickerUnavailable) {
        AlertDialog(
            onDismissRequest = { showPickerUnavailable = false },
            confirmButton = {
                TextButton(
                    onClick = { showPickerUnavailable = false },
                    content = ComposableSingletonsLordaRelAppKt.doneLabel,
                )
            },
            text = ComposableSingletonsLordaRelAppKt.alarmSoundPickerUnavailable,
        )
    }
    if (showClearConfirm) {
        // Confirm closes the dialog first, then clears. Cancel or a tap outside leaves the
        // preferences untouched.
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearConfirm = false
                        viewModel.clearSavedPreferences()
                    },
                    content = ComposableSingletonsLordaRelAppKt.clearLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showClearConfirm = false },
                    content = ComposableSingletonsLordaRelAppKt.clearPreferencesCancelLabel,
                )
            },
            title = ComposableSingletonsLordaRelAppKt.clearPreferencesConfirmTitle,
            text = ComposableSingletonsLordaRelAppKt.clearPreferencesConfirmBody,
        )
    }
}

@Composable
private fun PrivacyScreen(viewModel: LordaRelViewModel) {
    Screen(R.string.privacy_title) {
        // Four title and body pairs, each drawn as its own Section in list order.
        for ((title, body) in listOf(
            R.string.privacy_device_title to R.string.privacy_device_body,
            R.string.privacy_not_monitored_title to R.string.privacy_not_monitored_body,
            R.string.privacy_saved_title to R.string.privacy_saved_body,
            R.string.privacy_sent_title to R.string.privacy_sent_body,
        )) {
            Section {
                SectionTitle(title)
                BodyText(body)
            }
        }
        BodyText(R.string.privacy_support_body)
        BackButton(viewModel::goBack)
    }
}
