package com.gallabex.caroline.companion.ui.chat

// An audio file picked for the next message, held as Base64 until it is sent.
data class PendingAttachment(val name: String, val format: String, val base64: String)
