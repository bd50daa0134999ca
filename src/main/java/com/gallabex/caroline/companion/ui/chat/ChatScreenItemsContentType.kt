package com.gallabex.caroline.companion.ui.chat

import com.gallabex.caroline.companion.data.model.ChatMessage

// Maps a list index to the content type of the message at that index.
internal class ChatScreenItemsContentType(
    private val contentType: (ChatMessage) -> Any?,
    private val items: List<ChatMessage>,
) : Function1<Int, Any?> {
    /**
     * index must be below items.size, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
