/*
 * Holds one chat entry: the server's index, the text, and whether the user sent it. The index also
 * serves as the item key in ChatScreen's list.
 */
package com.gallabex.caroline.companion.data.model

data class ChatMessage(val index: Int, val text: String, val fromUser: Boolean)
