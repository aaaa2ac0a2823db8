package dev.aura.auradroid.data.standalone

/** A conversation turn. */
data class Turn(
    val role: String,
    val content: String? = null,
    val images: List<String> = emptyList(),
    val toolCalls: List<ToolInvocation> = emptyList(),
    val toolCallId: String? = null
)
