/*
 * Holds each fixed piece of on-screen text as one stored composable lambda, so callers pass the
 * same instance into slot parameters instead of building a new lambda at every call site. Each
 * lambda resolves its wording through stringResource when it is composed, so the text follows the
 * current locale and configuration. Lambdas with a RowScope receiver match the content slot of
 * Material 3 buttons. The plain no-argument ones fit slots such as dialog titles and bodies or
 * text field labels. No state is shared, so the lambdas are independent and can be used in any
 * order.
 */
package com.lordarel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.lordarel.app.R

@Suppress("ktlint:standard:class-naming")
object ComposableSingletonsLordaRelAppKt {
    /**
     * Typed as a RowScope extension, so it can only be invoked where a RowScope receiver is in
     * scope, such as inside a Row or a button's content slot.
     */
    internal val continueForTimerAlertsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.continue_for_timer_alerts))
    }

    internal val startWithoutBackgroundAlertsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.start_without_background_alerts))
    }

    internal val timerAlertPermissionTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.timer_alert_permission_title))
    }

    internal val timerAlertPermissionBody: @Composable () -> Unit = {
        Text(stringResource(R.string.timer_alert_permission_body))
    }

    internal val settingsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings))
    }

    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.back))
    }

    /**
     * Passes the resource id straight to BodyText instead of resolving it here with
     * stringResource, so its appearance comes from that helper rather than the default Text style.
     */
    internal val welcomePrivacyNote: @Composable () -> Unit = {
        BodyText(R.string.welcome_privacy_note)
    }

    internal val customTaskHint: @Composable () -> Unit = {
        Text(stringResource(R.string.custom_task_hint))
    }

    internal val customTaskCharacterLimit: @Composable () -> Unit = {
        Text(stringResource(R.string.custom_task_character_limit))
    }

    internal val chooseCustomDurationLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.choose_custom_duration))
    }

    internal val customDurationCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val customDurationTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.custom_duration_title))
    }

    internal val customDurationHint: @Composable () -> Unit = {
        Text(stringResource(R.string.custom_duration_hint))
    }

    // Support script: a semibold label followed by the script text.
    internal val supportScript: @Composable () -> Unit = {
        Text(
            stringResource(R.string.support_script_label),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        BodyText(R.string.support_script)
    }

    internal val supportResourcesNotReviewed: @Composable () -> Unit = {
        BodyText(R.string.support_resources_not_reviewed)
    }

    internal val clearLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.clear))
    }

    /**
     * This shows the same cancel text as customDurationCancelLabel but is a separate instance, so
     * editing one leaves the other's caller unchanged.
     */
    internal val clearPreferencesCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * The title and body of the clear-preferences confirmation are kept as two separate lambdas,
     * so each can fill its own dialog slot.
     */
    internal val clearPreferencesConfirmTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.clear_preferences_confirm_title))
    }

    internal val clearPreferencesConfirmBody: @Composable () -> Unit = {
        Text(stringResource(R.string.clear_preferences_confirm_body))
    }

    internal val doneLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.done))
    }

    /**
     * Has no receiver, so it fits a message or text slot rather than a button's content.
     */
    internal val alarmSoundPickerUnavailable: @Composable () -> Unit = {
        Text(stringResource(R.string.alarm_sound_picker_unavailable))
    }
}
