package com.gallabex.caroline.companion.ui.tabs

/**
 * Auto-refresh period in milliseconds: 3_000L means three seconds between refreshes.
 */
private const val AUTO_REFRESH_INTERVAL_MS = 3_000L
