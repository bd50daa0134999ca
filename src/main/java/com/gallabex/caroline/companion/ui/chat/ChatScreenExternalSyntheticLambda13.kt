package com.gallabex.caroline.companion.ui.chat

import androidx.compose.runtime.Composer

// Function2 wrapper that forwards its captured values, the composer and the
// changed flags to chatScreenLambda.
internal class ChatScreenExternalSyntheticLambda13(
    private val text: String,
    private val onChange: (String) -> Unit,
    private val flag1: Boolean,
    private val flag2: Boolean,
    private val flag3: Boolean,
    private val action1: () -> Unit,
    private val attachment: PendingAttachment?,
    private val action2: () -> Unit,
    private val action3: () -> Unit,
    private val action4: () -> Unit,
    private val changed: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * obj must be a Composer and obj2 an Int, or the casts throw ClassCastException. The captured
     * changed value and obj2 are passed as separate arguments.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return chatScreenLambda(
            this.text,
            this.onChange,
            this.flag1,
            this.flag2,
            this.flag3,
            this.action1,
            this.attachment,
            this.action2,
            this.action3,
            this.action4,
            this.changed,
            obj as Composer,
            obj2 as Int,
        )
    }
}
