package dev.aura.auradroid.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A memo card. */
@Entity(tableName = "memos")
data class Memo(
    /** Stable id. */
    @PrimaryKey val id: String,
    /** The memo body. */
    val text: String,
    /** The memo title. */
    val title: String,
    val createdAt: Long = System.currentTimeMillis(),
    val durationMs: Long = 0L,
    val startedSessionId: String? = null,
    val synced: Boolean = false,
)
