/*
 * Gives a text walkthrough of MainActivity. Each step from the steps system property is carried
 * out through the Compose test rule or Robolectric shadows. The screen's semantics tree is printed
 * before the first step and again after each one. printScreen first waits for idle, so each
 * printout shows the settled UI.
 */
package com.lordarel.app

import android.Manifest
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The app's start (see README): MainActivity under Robolectric. It prints what the screen shows,
 * then does each step of -Dsteps (';' between steps) and prints the screen again. A step is the
 * text of something to click, "type:<text>" into the text field, "back", "wait:<seconds>", or
 * "grant" (allows notifications and exact alarms, as the system's screens would).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        printScreen()
        // Steps are trimmed and blank ones dropped, so "a; ;b" gives two steps; with the property
        // unset, only the first screen is printed.
        for (step in System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            when {
                step == "back" -> rule.activity.onBackPressedDispatcher.onBackPressed()
                step == "grant" -> {
                    shadowOf(rule.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
                    ShadowAlarmManager.setCanScheduleExactAlarms(true)
                }
                step.startsWith("wait:") ->
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step.removePrefix("wait:").toLong()))
                step.startsWith("type:") ->
                    rule.onAllNodes(hasSetTextAction()).onLast().performTextInput(step.removePrefix("type:"))
                else -> rule.onAllNodes(hasText(step) and hasClickAction()).onFirst()
                    .performSemanticsAction(SemanticsActions.OnClick)
            }
            printScreen()
        }
    }

    private fun printScreen() {
        rule.waitForIdle()
        val shown = SemanticsMatcher("shows text") {
            // Only nodes that carry text or editable text are printed, so nodes without text never
            // appear.
            SemanticsProperties.Text in it.config || SemanticsProperties.EditableText in it.config
        }
        for (node in rule.onAllNodes(shown).fetchSemanticsNodes()) {
            val config = node.config
            // Joins all text parts with the editable text in brackets, so a field holding 25
            // prints as [25].
            val text = (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" })).joinToString(" ")
            // Selected is checked before role, so a selected radio button prints "(x) " and an
            // unselected one "( ) ".
            val mark = when {
                config.getOrNull(SemanticsProperties.Selected) == true -> "(x) "
                config.getOrNull(SemanticsProperties.Role) == Role.RadioButton -> "( ) "
                config.getOrNull(SemanticsProperties.Role) == Role.Button -> "button: "
                else -> ""
            }
            println("  $mark$text")
        }
    }
}
