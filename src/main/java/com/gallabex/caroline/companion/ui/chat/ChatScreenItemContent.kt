package com.gallabex.caroline.companion.ui.chat

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gallabex.caroline.companion.data.model.ChatMessage

// Item content of the chat message list: shows the message at [index] as a
// bubble, marked while it is being spoken; tapping speak reads its text aloud.
internal class ChatScreenItemContent(
    private val items: List<ChatMessage>,
    private val viewModel: ChatViewModel,
    private val context: Context,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val message = items[index]
        // Compared with message.index rather than the list position, so the marker stays on the
        // spoken message even if positions shift.
        val speaking = viewModel.speakingIndex == message.index
        // Keyed on message too, so a different message at the same position gets a fresh callback
        // instead of speaking stale text.
        val onSpeak = remember(viewModel, context, message) {
            {
                viewModel.speak(
                    context,
                    message.index,
                    message.text
                )
            }
        }
        MessageBubble(
            message,
            speaking,
            onSpeak
        )
    }
}
