package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.model.Message

// Maps a persisted [Message] onto this screen's [MessageItem].
fun Message.toMessageItem() = MessageItem(
    id = id,
    role = role,
    content = content,
    timestamp = timestamp,
    isStreaming = isStreaming,
    toolCalls = toolCalls,
    metadata = metadata,
    errorMessage = errorMessage
)
