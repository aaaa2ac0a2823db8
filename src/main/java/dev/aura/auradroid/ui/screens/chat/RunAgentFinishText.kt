package dev.aura.auradroid.ui.screens.chat

import kotlin.jvm.internal.Ref

/** Writes the streamed text in full and ends its row's streaming; the next text starts a new row. */
internal suspend fun runAgentFinishText(model: ChatViewModel, streamId: Ref.ObjectRef<Long?>, buffer: StringBuilder) {
    val id = streamId.element ?: return
    model.repository.updateStreamingMessage(id, buffer.toString(), false)
    streamId.element = null
    buffer.setLength(0)
}
