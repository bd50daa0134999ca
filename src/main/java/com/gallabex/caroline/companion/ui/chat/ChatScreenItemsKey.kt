package com.gallabex.caroline.companion.ui.chat

import com.gallabex.caroline.companion.data.model.ChatMessage

// Maps a list index to the key of the message at that index.
internal class ChatScreenItemsKey(
    private val key: (ChatMessage) -> Any,
    private val items: List<ChatMessage>,
) : Function1<Int, Any> {
    /**
     * Keys must be unique across items, since the lazy list rejects duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
