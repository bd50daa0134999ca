package com.gallabex.caroline.companion.ui.chat

import androidx.compose.ui.graphics.Color

// Status lamp states: the lamp color and whether it blinks.
enum class LampColor(val color: Color, val blinking: Boolean) {
    RED(Color(0xFFE53935), blinking = false),
    YELLOW(Color(0xFFFFC107), blinking = false),
    GREEN(Color(0xFF43A047), blinking = false),
    /**
     * Same green as GREEN; only the blinking flag separates the two states.
     */
    GREEN_BLINK(Color(0xFF43A047), blinking = true),
}
