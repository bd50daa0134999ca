/*
 * Describes one command request. Only command is required. Every other field defaults to null, and
 * the adapter tracks which fields arrived so it can apply those defaults.
 */
package com.gallabex.caroline.companion.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VarCommandRequest(
    val command: String,
    val session: String? = null,
    val key: String? = null,
    val path: String? = null,
    val user: String? = null,
    val password: String? = null,
    val value: Any? = null,
    val audio: String? = null,
    val format: String? = null,
    val text: String? = null,
    val voice: String? = null,
)
