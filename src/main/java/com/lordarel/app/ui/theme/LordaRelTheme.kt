/*
 * Wraps composable content in Material 3 with one fixed light color scheme, so all content passed
 * to LordaRelTheme shares this palette.
 */
package com.lordarel.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only a light scheme exists; roles not set here keep the lightColorScheme defaults.
 */
private val LordaRelColors = lightColorScheme(
    primary = Color(0xFF315E56),
    onPrimary = Color.White,
    secondary = Color(0xFF52645D),
    onSecondary = Color.White,
    background = Color(0xFFF5F6F2),
    onBackground = Color(0xFF17211E),
    surface = Color.White,
    onSurface = Color(0xFF17211E),
    surfaceVariant = Color(0xFFE8ECE7),
    onSurfaceVariant = Color(0xFF38433E),
    error = Color(0xFF8C342B),
    outline = Color(0xFF5C6B63),
)

@Composable
fun LordaRelTheme(content: @Composable () -> Unit) {
    // Typography and shapes aren't passed, so MaterialTheme's defaults apply.
    MaterialTheme(
        colorScheme = LordaRelColors,
        content = content,
    )
}
