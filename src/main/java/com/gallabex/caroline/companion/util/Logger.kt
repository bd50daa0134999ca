package com.gallabex.caroline.companion.util

import android.util.Log

// Writes the app's log lines under one tag.
object Logger {
    fun i(message: String) {
        Log.i("CarolineCompanion", message)
    }
}
