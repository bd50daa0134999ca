/*
 * Holds the app's fixed colors as top-level Compose Color constants; each one is an ARGB literal
 * whose leading FF byte makes it fully opaque, and none changes at run time.
 */
package com.gallabex.caroline.companion.ui.theme

import androidx.compose.ui.graphics.Color

// Dark palette: cyan primary, gold secondary. carolineBg matches the brand_bg resource.
val carolineCyan = Color(0xFF22D3EE)
val carolineOnCyan = Color(0xFF00262E)
val carolineCyanDim = Color(0xFF0E4F5C)
val carolineCyanSoft = Color(0xFFB2F1FA)
val carolineGold = Color(0xFFFFC857)
val carolineBg = Color(0xFF0B1320)
val carolineText = Color(0xFFE6EDF3)
val carolineBgPanel = Color(0xFF121C2B)
val carolineBgPanel2 = Color(0xFF1A2638)
val carolineTextDim = Color(0xFF9AA7B5)
val carolineRed = Color(0xFFEF5350)
val carolineBorder = Color(0xFF2C3A4F)
