package dev.aura.auradroid.data.memory

import dev.aura.auradroid.data.local.MemoryDao
import dev.aura.auradroid.data.model.Memory
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** The facts the agent keeps about its owner; the database seeds them once (AuraDatabase.SeedCallback). */
@Singleton
class AgentMemory @Inject constructor(private val dao: MemoryDao) {
    val memories: Flow<List<Memory>> = dao.all()

    val count: Flow<Int> = dao.count()

    suspend fun add(text: String, tag: String = "note", sessionId: String? = null): Memory =
        Memory(id = UUID.randomUUID().toString(), text = text.trim(), tag = tag.trim().ifBlank { "note" }, sessionId = sessionId)
            .also { dao.insert(it) }

    suspend fun delete(id: String) = dao.delete(id)

    /** The facts as plain lines for the system prompt. */
    suspend fun promptBlock(): String = dao.allNow().joinToString("\n") { "- [${it.tag}] ${it.text}" }
}
