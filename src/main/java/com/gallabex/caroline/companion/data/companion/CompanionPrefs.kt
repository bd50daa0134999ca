/*
 * Keeps the companion-mode switch in a private preferences file, so it survives process death and
 * the service can read it when it is destroyed.
 */
package com.gallabex.caroline.companion.data.companion

import android.content.Context
import android.content.SharedPreferences

// Companion mode settings, kept in SharedPreferences. init() must run before enabled is used.
object CompanionPrefs {
    /**
     * Reading enabled before init throws UninitializedPropertyAccessException. Calling init again
     * just fetches the same named file.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // MODE_PRIVATE limits the file to this app. The setter's apply() updates memory at once
        // and writes to disk in the background.
        prefs = context.getSharedPreferences("companion", Context.MODE_PRIVATE)
    }

    /**
     * Off until the user switches companion mode on.
     */
    var enabled: Boolean
        get() = prefs.getBoolean("enabled", false)
        set(value) = prefs.edit().putBoolean("enabled", value).apply()
}
