/*
 * Converts VarCommandResponse objects to and from JSON objects with Moshi. fromJson matches each
 * key against a fixed table of six names, reads its value with a shared nullable String or Any
 * adapter, and records which keys it saw in a bit mask. When all six keys were seen, it calls the
 * constructor directly. Otherwise it looks up, caches and calls the constructor that takes the
 * mask, so the absent properties get their defaults. toJson writes the same six names in the same
 * order.
 */
package com.gallabex.caroline.companion.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class VarCommandResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VarCommandResponse>() {
    /**
     * selectName returns the index of the matched name in this list, so the order here must match
     * the cases in fromJson. Keys are matched exactly as written, including the leading dots.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            ".status",
            ".reason",
            ".errcode",
            ".value",
            "result",
            "session",
        )

    /**
     * One nullable adapter is shared by the five string properties, so a JSON null reads as null
     * instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "status",
        )

    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(
            Any::class.java,
            emptySet(),
            "value",
        )

    @Volatile
    private var constructorRef: Constructor<VarCommandResponse>? = null

    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(")
            append("VarCommandResponse")
            append(')')
        }

    override fun fromJson(reader: JsonReader): VarCommandResponse {
        reader.beginObject()
        var status: String? = null
        var reason: String? = null
        var errcode: String? = null
        var value: Any? = null
        var result: String? = null
        var session: String? = null
        // Starts with all 32 bits set. Reading key i clears bit i even when its value is JSON
        // null, so an explicit null overrides the default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    errcode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    value = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    result = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    session = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Six present keys clear bits 0 to 5, leaving 0xffffffc0. If only .status and .value
        // arrive, bits 0 and 3 are cleared and the mask is 0xfffffff6. Its remaining set low bits
        // mark reason, errcode, result and session as defaulted.
        return if (mask0 == 0xffffffc0.toInt()) {
            // All parameters were present, call the constructor directly
            VarCommandResponse(
                status = status,
                reason = reason,
                errcode = errcode,
                value = value,
                result = result,
                session = session,
            )
        } else {
            // Some parameters were missing, let the synthetic constructor apply their defaults
            val localConstructor: Constructor<VarCommandResponse> =
                constructorRef ?: VarCommandResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Any::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // The mask fills the Int slot, and null fills the trailing marker parameter that the
            // lookup above declared.
            localConstructor.newInstance(
                status,
                reason,
                errcode,
                value,
                result,
                session,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: VarCommandResponse?,
    ) {
        // A null object is refused here rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each property is written under the same key it is read from. Output of toJson therefore
        // reads back through fromJson with all six keys present.
        writer.beginObject()
        writer.name(".status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name(".reason")
        nullableStringAdapter.toJson(writer, value_.reason)
        writer.name(".errcode")
        nullableStringAdapter.toJson(writer, value_.errcode)
        writer.name(".value")
        nullableAnyAdapter.toJson(writer, value_.value)
        writer.name("result")
        nullableStringAdapter.toJson(writer, value_.result)
        writer.name("session")
        nullableStringAdapter.toJson(writer, value_.session)
        writer.endObject()
    }
}
