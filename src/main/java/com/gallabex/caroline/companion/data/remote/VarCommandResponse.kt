/*
 * Maps a command reply whose status fields use dot-prefixed keys. ok is true only when status is
 * exactly "ok", so a missing status counts as failure.
 */
package com.gallabex.caroline.companion.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VarCommandResponse(
    @Json(name = ".status") val status: String? = null,
    @Json(name = ".reason") val reason: String? = null,
    @Json(name = ".errcode") val errcode: String? = null,
    @Json(name = ".value") val value: Any? = null,
    val result: String? = null,
    val session: String? = null,
) {
    val ok: Boolean
        get() = status == "ok"
}
