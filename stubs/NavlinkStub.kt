// Stand-in for the Navlink server, which cannot be reached from here: a small working replacement on
// 127.0.0.1 with one endpoint, POST /var (login, get, chat, tts), and GET of the WAV files tts makes.
package com.gallabex.caroline.companion.stubs

import com.gallabex.caroline.companion.data.remote.VarCommandRequest
import com.gallabex.caroline.companion.data.remote.VarCommandResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okio.buffer
import okio.source

/** Serves the given users (name to password) on a free port until the JVM exits. */
class NavlinkStub(private val users: Map<String, String>) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val sessions = ConcurrentHashMap<String, String>()
    private val chats = ConcurrentHashMap<String, MutableList<Map<String, Any>>>()
    private val wavs = ConcurrentHashMap<String, ByteArray>()
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val body = if (exchange.requestMethod == "POST") {
                val request = moshi.adapter(VarCommandRequest::class.java).fromJson(exchange.requestBody.source().buffer())!!
                moshi.adapter(VarCommandResponse::class.java).toJson(answer(request)).toByteArray()
            } else {
                wavs[exchange.requestURI.path.removePrefix("/")]
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
    }

    private fun error(errcode: String, reason: String) = VarCommandResponse(status = "error", errcode = errcode, reason = reason)

    private fun answer(request: VarCommandRequest): VarCommandResponse {
        if (request.command == "login") {
            val user = request.user
            if (user == null || users[user] != request.password) return error("auth", "wrong user or password")
            return VarCommandResponse(status = "ok", session = UUID.randomUUID().toString().also { sessions[it] = user })
        }
        val chat = chats.getOrPut(sessions[request.session] ?: return error("session", "no session")) { mutableListOf() }
        return when (request.command) {
            "get" -> VarCommandResponse(status = "ok", value = synchronized(chat) { chat.toList() })
            "chat" -> {
                val text = request.text.orEmpty()
                val reply = listOfNotNull(
                    "You said: $text".takeIf { text.isNotBlank() },
                    request.audio?.let { "Received ${Base64.getDecoder().decode(it).size} bytes of ${request.format} audio" },
                )
                synchronized(chat) {
                    chat.add(mapOf("index" to chat.size, "text" to text.ifBlank { "(${request.format} audio)" }, "fromUser" to true))
                    chat.add(mapOf("index" to chat.size, "text" to reply.joinToString("\n"), "fromUser" to false))
                }
                VarCommandResponse(status = "ok")
            }
            "tts" -> {
                val id = "${UUID.randomUUID()}.wav"
                wavs[id] = silence(request.text.orEmpty().length * 400)
                VarCommandResponse(status = "ok", result = baseUrl + id)
            }
            else -> error("command", "unknown command")
        }
    }

    /** A mono 8-bit 8 kHz WAV of silence, [samples] long (50 ms a character of text). */
    private fun silence(samples: Int) = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(samples).array() + ByteArray(samples) { 0x80.toByte() }
}
