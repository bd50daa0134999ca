/*
 * Packs the input bar's arguments into an object that is called like a composable lambda taking a
 * composer and an int. ChatScreen builds one on every composition and invokes it with
 * currentComposer. That call passes everything to chatInputBar.
 */
package com.gallabex.caroline.companion.ui.chat

import androidx.compose.runtime.Composer

// Function2 wrapper that forwards its captured values, the composer and the
// changed flags to chatInputBar.
internal class ChatInputBar(
    private val text: String,
    private val onChange: (String) -> Unit,
    private val sending: Boolean,
    private val canSend: Boolean,
    private val speaking: Boolean,
    private val send: () -> Unit,
    private val attachment: PendingAttachment?,
    private val attach: () -> Unit,
    private val removeAttachment: () -> Unit,
    private val stopSpeaking: () -> Unit,
    private val changed: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * composer must be a Composer and flags an Int, or the casts throw ClassCastException. The
     * captured changed value and flags are passed as separate arguments.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        // Arguments go over by position. Three Booleans and four () -> Unit values sit next to
        // each other, so swapping any two would still compile but wire the wrong button or flag.
        return chatInputBar(
            text,
            onChange,
            sending,
            canSend,
            speaking,
            send,
            attachment,
            attach,
            removeAttachment,
            stopSpeaking,
            changed,
            composer as Composer,
            flags as Int,
        )
    }
}
