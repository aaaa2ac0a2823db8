package dev.aura.auradroid.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import dev.aura.auradroid.data.model.Memory
import kotlinx.coroutines.flow.Flow

@Dao
interface MemoryDao {
    @Query("SELECT * FROM memories ORDER BY createdAt, rowid")
    fun all(): Flow<List<Memory>>

    @Query("SELECT * FROM memories ORDER BY createdAt, rowid")
    suspend fun allNow(): List<Memory>

    @Insert
    suspend fun insert(memory: Memory)

    @Query("DELETE FROM memories WHERE id = :id")
    suspend fun delete(id: String)

    @Query("SELECT COUNT(*) FROM memories")
    fun count(): Flow<Int>
}
