/*
 * Draws the chat tab: a status lamp with the latest error, the scrolling message list and the
 * input bar, all driven by ChatViewModel's Compose state. Reading the model's properties during
 * composition subscribes to them, so each poll, send or playback change recomposes the affected
 * parts. The input bar is built through a ChatInputBar object. List rows come from
 * ChatScreenItemContent.
 */
package com.gallabex.caroline.companion.ui.chat

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.gallabex.caroline.companion.data.model.ChatMessage

/**
 * viewModel() ties the model to the nearest ViewModelStoreOwner. Its polling loop therefore
 * outlives recomposition and ends only when that owner is cleared.
 */
@Composable
fun ChatScreen(viewModel: ChatViewModel = viewModel()) {
    val context = LocalContext.current
    val messages = viewModel.messages
    // GetContent opens the system picker. A cancelled pick returns null and is ignored; otherwise
    // attach reads the whole file synchronously.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.attach(context, uri)
    }
    // Keeps the newest message in view.
    val listState = rememberLazyListState()
    // Keyed on the count, so this runs only when the number of messages changes. With 5 messages
    // it jumps to index 4, and an edit that keeps the size does not scroll.
    LaunchedEffect(messages.size) {
        // The guard prevents scrollToItem(-1) when the list is empty.
        if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1)
    }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // lamp is derived from speakingIndex, the in-flight count and error, so this row
            // recomposes when any of them changes.
            val lamp = viewModel.lamp
            // The infinite transition exists only while blinking. Alpha runs from 1 to 0.2 over
            // 500 ms and back, one full blink per second. When blinking stops, the branch leaves
            // composition and alpha snaps back to 1.
            val alpha = if (lamp.blinking) {
                rememberInfiniteTransition(label = "lamp")
                    .animateFloat(1f, 0.2f, infiniteRepeatable(tween(500), RepeatMode.Reverse), label = "blink").value
            } else {
                1f
            }
            // Described by the state's name for accessibility.
            Box(Modifier.size(14.dp).alpha(alpha).background(lamp.color, CircleShape).semantics { contentDescription = lamp.name })
            // The error text disappears once any later command succeeds, because call clears error
            // on every ok reply.
            viewModel.error?.let { Text(it, Modifier.padding(start = 8.dp), color = MaterialTheme.colorScheme.error) }
        }
        // weight(1f) gives the list all the height left over by the lamp row and the input bar.
        LazyColumn(Modifier.weight(1f), listState) {
            // One item per message. Keys are built from the index lambda and the current list, and
            // every row's content type comes from ChatScreenItemsDefaultContentType.
            items(
                messages.size,
                key = ChatScreenItemsKey({ it.index }, messages),
                contentType = ChatScreenItemsContentType(ChatScreenItemsDefaultContentType, messages),
            ) { index ->
                ChatScreenItemContent(messages, viewModel, context)(this, index)
            }
        }
        // canSend is true for non-blank text or a pending file, so typing only spaces keeps Send
        // disabled. The picker is limited to audio MIME types, and changed and flags both start at
        // 0.
        ChatInputBar(
            viewModel.input,
            viewModel::onInputChange,
            viewModel.sending,
            viewModel.input.isNotBlank() || viewModel.attachment != null,
            viewModel.speakingIndex != null,
            viewModel::send,
            viewModel.attachment,
            { picker.launch("audio/*") },
            viewModel::clearAttachment,
            viewModel::stopSpeaking,
            0,
        ).invoke(currentComposer, 0)
    }
}

// The user's messages on the right, Caroline's on the left; a gold border while spoken.
@Composable
internal fun MessageBubble(message: ChatMessage, speaking: Boolean, onSpeak: () -> Unit) {
    // Bubble colours come from the theme, so they follow whatever scheme MaterialTheme supplies.
    val colors = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(12.dp)
    // fillMaxWidth makes the outer box span the row, so CenterEnd reaches the right edge and
    // CenterStart the left.
    Box(
        Modifier.fillMaxWidth().padding(4.dp),
        contentAlignment = if (message.fromUser) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Column(
            Modifier.background(if (message.fromUser) colors.primaryContainer else colors.surfaceVariant, shape)
                .border(2.dp, if (speaking) colors.secondary else colors.outline, shape)
                .padding(8.dp),
        ) {
            Text(message.text)
            // The label follows the speaking flag passed in, and the tap is handed straight to
            // onSpeak.
            TextButton(onSpeak) { Text(if (speaking) "Speaking" else "Speak") }
        }
    }
}

// The input bar: the pending attachment, the message field and its buttons.
internal fun chatInputBar(
    text: String,
    onChange: (String) -> Unit,
    sending: Boolean,
    canSend: Boolean,
    speaking: Boolean,
    send: () -> Unit,
    attachment: PendingAttachment?,
    attach: () -> Unit,
    removeAttachment: () -> Unit,
    stopSpeaking: () -> Unit,
    changed: Int,
    composer: Composer,
    flags: Int,
): Any? {
    // A plain composable lambda, not remembered, so a new one is built on every call.
    val bar: @Composable () -> Unit = {
        Column {
            // This row exists only while a file is pending, so it disappears after Remove or a
            // successful send.
            if (attachment != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(attachment.name, Modifier.weight(1f))
                    TextButton(removeAttachment) { Text("Remove") }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(text, onChange, Modifier.weight(1f), label = { Text("Message") })
                TextButton(attach) { Text("Attach") }
                // Stop is offered only while playback is marked as running.
                if (speaking) TextButton(stopSpeaking) { Text("Stop") }
                // Enabled only when there is something to send and no send is in flight.
                Button(send, enabled = canSend && !sending) { Text("Send") }
            }
        }
    }
    // Runs the lambda with the caller's composer and with changed OR 1. ChatScreen passes 0, so
    // the lambda receives 1.
    @Suppress("UNCHECKED_CAST")
    (bar as (Composer, Int) -> Unit)(composer, changed or 1)
    // Returns Unit so that ChatInputBar.invoke has an Any? result to hand back.
    return Unit
}
