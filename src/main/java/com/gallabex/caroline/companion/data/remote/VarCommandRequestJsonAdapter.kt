/*
 * Reads and writes VarCommandRequest as a JSON object through Moshi, passing each field to a
 * string or Any adapter. fromJson matches names to options by index and records in a bit mask
 * which optional fields arrived. It then builds the object with the primary constructor, or, when
 * some fields were absent, with the Kotlin default-argument constructor found by reflection and
 * cached in constructorRef. toJson writes all eleven fields in a fixed order.
 */
package com.gallabex.caroline.companion.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VarCommandRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VarCommandRequest>() {

    /**
     * This order must match the when branches in fromJson, because selectName returns the
     * position: "command" is 0 and "voice" is 10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "command",
        "session",
        "key",
        "path",
        "user",
        "password",
        "value",
        "audio",
        "format",
        "text",
        "voice"
    )

    /**
     * Used only for command, the one field without a default.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "command"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "session"
    )

    /**
     * Decodes value to Moshi's default type for the JSON it finds, such as a map, list, string,
     * double or boolean.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(
        Any::class.java,
        emptySet(),
        "value"
    )

    /**
     * Volatile, so a lookup made on one thread is seen by others; a race at most repeats the same
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<VarCommandRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(VarCommandRequest)"

    override fun fromJson(reader: JsonReader): VarCommandRequest {
        reader.beginObject()

        var command: String? = null
        var session: String? = null
        var key: String? = null
        var path: String? = null
        var user: String? = null
        var password: String? = null
        var value: Any? = null
        var audio: String? = null
        var format: String? = null
        var text: String? = null
        var voice: String? = null

        // All bits start set. Reading each optional field clears its bit, from session at bit 1 up
        // to voice at bit 10. A bit still set later tells the default constructor to use that
        // parameter's default.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name is skipped together with its value instead of failing.
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for command fails here, while a missing command fails
                // later with missingProperty.
                0 -> command = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("command", "command", reader)

                1 -> {
                    session = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit null, so that null is kept as given.
                    mask = mask and 2.inv()
                }

                2 -> {
                    key = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    path = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    user = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }

                6 -> {
                    value = nullableAnyAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }

                7 -> {
                    audio = nullableStringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }

                8 -> {
                    format = nullableStringAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }

                9 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }

                10 -> {
                    voice = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
            }
        }

        reader.endObject()

        // -2047 is -1 with bits 1 to 10 cleared (2+4+...+1024 = 2046), which means every optional
        // field was present. For example, {"command":"x","key":"k"} leaves mask at -5 and takes
        // the reflective path.
        if (mask == -2047) {
            return VarCommandRequest(
                command = command ?: throw Util.missingProperty("command", "command", reader),
                session = session,
                key = key,
                path = path,
                user = user,
                password = password,
                value = value,
                audio = audio,
                format = format,
                text = text,
                voice = voice
            )
        }

        // The parameters are the eleven fields, then the Int mask, then the marker type; this is
        // the shape Kotlin gives a constructor that has default arguments.
        val localConstructor = constructorRef ?: VarCommandRequest::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Any::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // The trailing null fills the marker parameter. The mask decides which of the nulls passed
        // in are replaced by defaults.
        return localConstructor.newInstance(
            command ?: throw Util.missingProperty("command", "command", reader),
            session,
            key,
            path,
            user,
            password,
            value,
            audio,
            format,
            text,
            voice,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: VarCommandRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        // Every field name is written, nulls included, and the writer's serializeNulls setting
        // decides whether a null pair reaches the output.
        writer.name("command")
        stringAdapter.toJson(writer, value.command)

        writer.name("session")
        nullableStringAdapter.toJson(writer, value.session)

        writer.name("key")
        nullableStringAdapter.toJson(writer, value.key)

        writer.name("path")
        nullableStringAdapter.toJson(writer, value.path)

        writer.name("user")
        nullableStringAdapter.toJson(writer, value.user)

        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)

        writer.name("value")
        nullableAnyAdapter.toJson(writer, value.value)

        writer.name("audio")
        nullableStringAdapter.toJson(writer, value.audio)

        writer.name("format")
        nullableStringAdapter.toJson(writer, value.format)

        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)

        writer.name("voice")
        nullableStringAdapter.toJson(writer, value.voice)

        writer.endObject()
    }
}
