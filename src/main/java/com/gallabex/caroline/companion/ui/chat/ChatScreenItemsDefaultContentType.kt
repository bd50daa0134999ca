package com.gallabex.caroline.companion.ui.chat

// Default content type of the message list items: always null.
internal object ChatScreenItemsDefaultContentType : Function1<Any?, Any?> {
    /**
     * Null puts every item in one shared content type.
     */
    override fun invoke(it: Any?): Any? = null
}
