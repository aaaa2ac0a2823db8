package dev.aura.auradroid.data.repository

/** A tool row's state, stored as JSON in the row's toolCalls (started) and metadata (finished). */
data class ToolPayload(
    val name: String,
    val label: String?,
    val status: String,
    val summary: String? = null,
    val ms: Long? = null,
)
