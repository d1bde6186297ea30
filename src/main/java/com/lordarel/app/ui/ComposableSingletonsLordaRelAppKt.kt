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
     * Each value is built once, when the object is first used, and captures no state, so every
     * caller shares the same instance. The RowScope receiver means these can only be passed where
     * a row-scoped slot is expected; the plain () -> Unit values fit other slots.
     */
    internal val `lambda$-1561581064`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.continue_for_timer_alerts))
    }

    internal val `lambda$-699747462`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.start_without_background_alerts))
    }

    internal val `lambda$-370026561`: @Composable () -> Unit = {
        Text(stringResource(R.string.timer_alert_permission_title))
    }

    internal val `lambda$60890240`: @Composable () -> Unit = {
        Text(stringResource(R.string.timer_alert_permission_body))
    }

    internal val `lambda$-1863807636`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings))
    }

    internal val `lambda$-856812875`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.back))
    }

    internal val `lambda$-357581848`: @Composable () -> Unit = {
        BodyText(R.string.welcome_privacy_note)
    }

    internal val `lambda$277154621`: @Composable () -> Unit = {
        Text(stringResource(R.string.custom_task_hint))
    }

    internal val `lambda$1479496650`: @Composable () -> Unit = {
        Text(stringResource(R.string.custom_task_character_limit))
    }

    internal val `lambda$770533131`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.choose_custom_duration))
    }

    internal val `lambda$-1279875767`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val `lambda$-299408284`: @Composable () -> Unit = {
        Text(stringResource(R.string.custom_duration_title))
    }

    internal val `lambda$-1274009359`: @Composable () -> Unit = {
        Text(stringResource(R.string.custom_duration_hint))
    }

    // Support script: a semibold label followed by the script text.
    internal val `lambda$-1786473934`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.support_script_label),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        BodyText(R.string.support_script)
    }

    internal val `lambda$-1000877911`: @Composable () -> Unit = {
        BodyText(R.string.support_resources_not_reviewed)
    }

    internal val `lambda$-1408377671`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.clear))
    }

    /**
     * This shows the same cancel text as `lambda$-1279875767` but is a separate instance, so
     * editing one leaves the other's caller unchanged.
     */
    internal val `lambda$-1948807177`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val `lambda$-1584090222`: @Composable () -> Unit = {
        Text(stringResource(R.string.clear_preferences_confirm_title))
    }

    internal val `lambda$293178673`: @Composable () -> Unit = {
        Text(stringResource(R.string.clear_preferences_confirm_body))
    }

    internal val `lambda$1254086833`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.done))
    }

    internal val `lambda$67193641`: @Composable () -> Unit = {
        Text(stringResource(R.string.alarm_sound_picker_unavailable))
    }
}
