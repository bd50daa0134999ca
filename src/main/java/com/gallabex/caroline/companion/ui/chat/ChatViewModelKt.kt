package com.gallabex.caroline.companion.ui.chat

// Auto-refresh interval of the chat.
private const val AUTO_REFRESH_INTERVAL_MS = 3_000L
