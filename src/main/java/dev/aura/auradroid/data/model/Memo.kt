package dev.aura.auradroid.data.model

/** A memo card. */
data class Memo(
    /** Stable id. */
    val id: String,
    /** The memo body. */
    val text: String,
    /** The memo title. */
    val title: String,
    val createdAt: Long = System.currentTimeMillis(),
    val durationMs: Long = 0L,
    val startedSessionId: String? = null,
    val synced: Boolean = false,
)
