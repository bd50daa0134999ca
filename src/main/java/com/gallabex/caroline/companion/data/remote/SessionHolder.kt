package com.gallabex.caroline.companion.data.remote

/**
 * Holds the active Navlink session token in memory.
 */
object SessionHolder {
    /**
     * Null means no session, and only set() and clear() change it.
     */
    var session: String? = null
        private set

    fun set(value: String) { session = value }
    fun clear() { session = null }
}
