package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.model.MessageRole

/** One row of the chat list. */
data class MessageItem(
    val id: Long,
    val role: MessageRole,
    val content: String,
    val timestamp: Long,
    val isStreaming: Boolean,
    val toolCalls: String?,
    val metadata: String?,
    val errorMessage: String?,
)

/** A chat item pinned into memory, shown above the chat. */
data class PinnedBubble(val id: String, val text: String)
