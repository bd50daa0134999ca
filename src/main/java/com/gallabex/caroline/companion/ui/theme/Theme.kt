/*
 * Wraps content in a Material 3 theme built from one fixed dark color scheme and the app's
 * Typography, so screens get these colors whatever the system light or dark setting.
 */
package com.gallabex.caroline.companion.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Secondary reuses the on-cyan color for its text, and errors draw the plain text color on red.
 */
private val CarolineColors = darkColorScheme(
    primary = carolineCyan,
    onPrimary = carolineOnCyan,       // texte sur fond primary
    primaryContainer = carolineCyanDim,
    onPrimaryContainer = carolineCyanSoft,
    secondary = carolineGold,
    onSecondary = carolineOnCyan,
    background = carolineBg,
    onBackground = carolineText,
    surface = carolineBgPanel,
    onSurface = carolineText,
    surfaceVariant = carolineBgPanel2,
    onSurfaceVariant = carolineTextDim,
    error = carolineRed,
    onError = carolineText,
    outline = carolineBorder,
)

@Composable
fun CarolineCompanionTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = CarolineColors,
        typography = Typography,
        content = content,
    )
}
