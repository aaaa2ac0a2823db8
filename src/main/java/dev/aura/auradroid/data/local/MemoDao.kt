package dev.aura.auradroid.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import dev.aura.auradroid.data.model.Memo
import kotlinx.coroutines.flow.Flow

@Dao
interface MemoDao {
    @Query("SELECT * FROM memos ORDER BY createdAt DESC")
    fun all(): Flow<List<Memo>>

    @Upsert
    suspend fun upsert(memo: Memo)

    @Query("DELETE FROM memos WHERE id = :id")
    suspend fun delete(id: String)
}
