package dev.aura.auradroid.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import dev.aura.auradroid.data.memory.AuraMemorySeed
import dev.aura.auradroid.data.model.Memo
import dev.aura.auradroid.data.model.Memory
import dev.aura.auradroid.data.model.Message
import dev.aura.auradroid.data.model.Session
import java.util.UUID

@Database(
    entities = [Session::class, Message::class, Memory::class, Memo::class],
    version = 1,
    exportSchema = false,
)
abstract class AuraDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun messageDao(): MessageDao
    abstract fun memoryDao(): MemoryDao
    abstract fun memoDao(): MemoDao

    /** Seeds the foundation facts once, when the database file is first made. */
    object SeedCallback : Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            val now = System.currentTimeMillis()
            AuraMemorySeed.INITIAL_FACTS.forEach { item ->
                db.execSQL(
                    "INSERT INTO memories (id, text, tag, createdAt, lastUsedAt, useCount) VALUES (?, ?, ?, ?, ?, 0)",
                    arrayOf<Any>(UUID.randomUUID().toString(), item.text, item.tag, now, now),
                )
            }
        }
    }
}
