/*
 * Material 3 typography that overrides only bodyLarge, with the default font at 16sp on a 22sp
 * line height; every other style keeps Material's defaults.
 */
package com.gallabex.caroline.companion.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

val Typography = Typography(
    bodyLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontSize = 16.sp,
        lineHeight = 22.sp,
    ),
)
