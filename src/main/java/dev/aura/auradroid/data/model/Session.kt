package dev.aura.auradroid.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/** A chat session; [updatedAt] moves with every new message. */
@Entity(tableName = "sessions")
data class Session(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val title: String,
    val mode: SessionMode = SessionMode.CODER,
    val repo: String? = null,
    val branch: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = createdAt,
)
