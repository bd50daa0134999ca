/*
 * Checks that Moshi reads and writes both var command bodies through generated adapters. Unknown
 * keys are skipped, absent fields take constructor defaults, a null required field fails, and the
 * response's dotted JSON keys land on its properties.
 */
package com.gallabex.caroline.companion

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import com.gallabex.caroline.companion.data.remote.VarCommandRequest
import com.gallabex.caroline.companion.data.remote.VarCommandResponse

class JsonAdaptersTest {
    // Built as NavlinkModule builds it, so the generated adapters are the ones found.
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val requests = moshi.adapter(VarCommandRequest::class.java)
    private val responses = moshi.adapter(VarCommandResponse::class.java)

    @Test
    fun requestKeepsDefaultsAndSkipsUnknownKeys() {
        // Moshi codegen adapters print as GeneratedJsonAdapter(Name), so this fails if a
        // reflective adapter was picked instead.
        assertTrue(requests.toString().startsWith("GeneratedJsonAdapter(VarCommandRequest)"))
        // The unknown array under extra must be skipped whole, and the explicit null session must
        // equal the constructor default for the match below.
        val request = requests.fromJson("""{"command":"get","extra":[1],"key":"chat","session":null}""")
        assertEquals(VarCommandRequest(command = "get", key = "chat"), request)
        assertEquals(request, requests.fromJson(requests.toJson(request)))
    }

    @Test(expected = JsonDataException::class)
    fun requestRejectsANullCommand() {
        requests.fromJson("""{"command":null,"key":"chat"}""")
    }

    @Test
    fun responseReadsDottedKeysAndKeepsDefaults() {
        assertTrue(responses.toString().startsWith("GeneratedJsonAdapter(VarCommandResponse)"))
        // The key .status fills status, and the nested other object is skipped.
        val response = responses.fromJson("""{".status":"ok","result":"r","other":{"a":1}}""")!!
        assertEquals(VarCommandResponse(status = "ok", result = "r"), response)
        // A status of "OK" in upper case gives ok false, so ok does not ignore case.
        assertFalse(responses.fromJson("""{".status":"OK",".reason":"x"}""")!!.ok)
    }
}
