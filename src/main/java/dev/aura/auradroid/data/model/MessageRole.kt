package dev.aura.auradroid.data.model

/** Who wrote a chat row. */
enum class MessageRole { USER, ASSISTANT, TOOL, SYSTEM }
