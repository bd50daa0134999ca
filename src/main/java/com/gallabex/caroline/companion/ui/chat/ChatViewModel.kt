/*
 * Holds the chat tab's state and talks to Navlink. Every command goes through call, which adds the
 * current session, counts calls in flight for the lamp and records failures in error. refresh
 * replaces messages with the server's list; it is polled from init and also run after each
 * successful send. speak fetches a speech URL, downloads it and plays it, keeping one MediaPlayer
 * at a time.
 */
package com.gallabex.caroline.companion.ui.chat

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

import com.gallabex.caroline.companion.data.model.ChatMessage
import com.gallabex.caroline.companion.data.remote.NavlinkModule
import com.gallabex.caroline.companion.data.remote.SessionHolder
import com.gallabex.caroline.companion.data.remote.VarCommandRequest
import com.gallabex.caroline.companion.data.remote.VarCommandResponse

// Auto-refresh interval of the chat.
private const val AUTO_REFRESH_INTERVAL_MS = 3_000L

class ChatViewModel : ViewModel() {
    /**
     * Replaced as a whole on each refresh and never appended to, so the server's list is the only
     * source.
     */
    var messages by mutableStateOf(emptyList<ChatMessage>())
        private set
    var input by mutableStateOf("")
        private set
    /**
     * Kept after a failed send so the user can retry. Cleared on success or by clearAttachment.
     */
    var attachment by mutableStateOf<PendingAttachment?>(null)
        private set
    var sending by mutableStateOf(false)
        private set
    /**
     * The index passed to speak, or null when nothing is playing. It drives the Stop button and
     * the blinking lamp.
     */
    var speakingIndex by mutableStateOf<Int?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * Counts overlapping commands, so a poll that finishes while a send is still running leaves
     * the lamp yellow. It is held as state so lamp readers recompose.
     */
    private var callsInFlight by mutableIntStateOf(0)
    /**
     * At most one player exists; stopSpeaking releases it before a new one is created.
     */
    private var player: MediaPlayer? = null

    /**
     * Checked in order: playback beats a pending call, and a pending call beats an old error. With
     * speakingIndex = 2, one call in flight and error set, the result is GREEN_BLINK.
     */
    val lamp: LampColor
        get() = when {
            speakingIndex != null -> LampColor.GREEN_BLINK
            callsInFlight > 0 -> LampColor.YELLOW
            error != null -> LampColor.RED
            else -> LampColor.GREEN
        }

    /**
     * Runs until viewModelScope is cancelled. call catches failures, so a down server only sets
     * error and polling continues. The delay starts after each refresh, so polls are 3 s plus the
     * request time apart.
     */
    init {
        viewModelScope.launch {
            while (true) {
                refresh()
                delay(AUTO_REFRESH_INTERVAL_MS)
            }
        }
    }

    // Runs a Navlink command with the session; null on failure, with the reason in error.
    private suspend fun call(request: VarCommandRequest): VarCommandResponse? {
        // Raised before the request and lowered in finally, so the count returns to its old value
        // even when the request throws.
        callsInFlight++
        return try {
            // The session is read at call time, so a session swapped in SessionHolder applies to
            // the very next poll.
            val response = NavlinkModule.api.command(request.copy(session = SessionHolder.session))
            // An ok reply clears any earlier error. A refused reply stores the server's reason.
            error = if (response.ok) null else response.reason
            response.takeIf { it.ok }
        } catch (e: Exception) {
            // Falls back to toString when there is no message, so a failure never leaves error
            // null.
            error = e.message ?: e.toString()
            null
        } finally {
            callsInFlight--
        }
    }

    private suspend fun refresh() {
        // A failed fetch returns early and keeps the current messages.
        val response = call(VarCommandRequest(command = "get", key = "chat")) ?: return
        // A value that is not a list becomes an empty chat. Each element must be a map; anything
        // else fails the cast.
        messages = (response.value as? List<*>).orEmpty().map {
            val message = it as Map<*, *>
            // Number accepts whatever numeric type the decoder produced, so 3.0 becomes 3.
            // fromUser is true only for a Boolean true, so a missing value counts as the other
            // side's.
            ChatMessage((message["index"] as Number).toInt(), message["text"] as String, message["fromUser"] == true)
        }
    }

    fun onInputChange(text: String) {
        input = text
    }

    fun send() {
        // Text and attachment are captured at the tap, so later edits do not change what is sent.
        val text = input
        val pending = attachment
        viewModelScope.launch {
            sending = true
            val response = call(VarCommandRequest(command = "chat", text = text, audio = pending?.base64, format = pending?.format))
            // Reset before the result is checked, so a failed send enables the button again too.
            sending = false
            if (response != null) {
                // The field is cleared only if it is unchanged. Send "hi", type "hi there" while
                // waiting, and the new text stays.
                if (input == text) input = ""
                attachment = null
                // Fetches at once instead of waiting up to 3 s for the next poll.
                refresh()
            }
        }
    }

    // The format is the name's extension, else the MIME subtype.
    fun attach(context: Context, uri: Uri) {
        val resolver = context.contentResolver
        // Uses the provider's DISPLAY_NAME when a row exists; otherwise the URI's last segment,
        // and then an empty name.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment.orEmpty()
        // An unreadable URI returns silently and leaves any earlier attachment in place. The whole
        // file is read into memory.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        // "clip.ogg" gives ogg. "clip" with type audio/mpeg gives mpeg. With no extension and no
        // type, the format is empty.
        val format = name.substringAfterLast('.', "").ifEmpty { resolver.getType(uri)?.substringAfter('/').orEmpty() }
        // NO_WRAP keeps the Base64 text free of line breaks.
        attachment = PendingAttachment(name, format, Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    fun clearAttachment() {
        attachment = null
    }

    // Downloads the text's speech to the cache dir and plays it, marked by speakingIndex meanwhile.
    fun speak(context: Context, index: Int, text: String) {
        viewModelScope.launch {
            // Stops here if the tts command failed, in which case call has already set error, or
            // if the reply has no result.
            val url = call(VarCommandRequest(command = "tts", text = text))?.result ?: return@launch
            // Every playback reuses this one file name, so each download overwrites the last.
            val file = File(context.cacheDir, "tts.wav")
            try {
                // The network call and file write run on the IO dispatcher. The player and state
                // are then handled back on the coroutine's own dispatcher.
                withContext(Dispatchers.IO) {
                    NavlinkModule.downloadClient.newCall(Request.Builder().url(url).build()).execute().use {
                        // A non-2xx status becomes an IOException, so the catch below records it
                        // like any other download failure.
                        if (!it.isSuccessful) throw IOException("download failed: HTTP ${it.code}")
                        file.writeBytes(it.body!!.bytes())
                    }
                }
                // Runs only after a successful download, so a failed download leaves the current
                // clip playing.
                stopSpeaking()
                // prepare blocks until ready and start begins playback. If prepare throws, player
                // stays null, because assignment happens after apply finishes.
                player = MediaPlayer().apply {
                    setDataSource(file.path)
                    // Resets player and speakingIndex when the clip ends by itself.
                    setOnCompletionListener { stopSpeaking() }
                    prepare()
                    start()
                }
                // Set only once playback has started, so a failed prepare never marks a message as
                // speaking.
                speakingIndex = index
            } catch (e: IOException) {
                // Only IOException is caught here. For a bad status, error reads like "download
                // failed: HTTP 404".
                error = e.message
            }
        }
    }

    fun stopSpeaking() {
        // Does nothing when no player exists, so callers need no check.
        player?.release()
        player = null
        speakingIndex = null
    }

    override fun onCleared() {
        // The framework cancels viewModelScope at the same point, which ends the polling loop.
        stopSpeaking()
    }
}
