/*
 * Room row in table memories, keyed by a caller-supplied string id. Both timestamps default to
 * construction time in epoch milliseconds.
 */
package dev.aura.auradroid.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "memories")
data class Memory(
    @PrimaryKey val id: String,
    val text: String,
    val tag: String = "note",
    val createdAt: Long = System.currentTimeMillis(),
    val lastUsedAt: Long = System.currentTimeMillis(),
    val useCount: Int = 0,
    val sessionId: String? = null
)
