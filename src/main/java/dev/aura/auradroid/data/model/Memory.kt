package dev.aura.auradroid.data.model

/**
 * createdAt and lastUsedAt default from separate clock reads, so they can differ.
 */
data class Memory(
    val id: String,
    val text: String,
    val tag: String = "note",
    val createdAt: Long = System.currentTimeMillis(),
    val lastUsedAt: Long = System.currentTimeMillis(),
    val useCount: Int = 0,
    val sessionId: String? = null
)
