package dev.aura.auradroid.data.repository

import dev.aura.auradroid.data.local.AuraDatabase
import dev.aura.auradroid.data.model.Memo
import dev.aura.auradroid.data.model.Message
import dev.aura.auradroid.data.model.MessageRole
import dev.aura.auradroid.data.model.Session
import dev.aura.auradroid.data.model.SessionMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** Sessions, their messages and voice memos, all in the app's Room database. */
@Singleton
class AuraRepository @Inject constructor(database: AuraDatabase) {
    companion object {
        /** The title of a session created without one (New chat). */
        const val DEFAULT_TITLE = "New chat"
    }

    private val sessionDao = database.sessionDao()
    private val messageDao = database.messageDao()
    private val memoDao = database.memoDao()

    /** Newest activity first. */
    val sessions: Flow<List<Session>> = sessionDao.all()
    val memos: Flow<List<Memo>> = memoDao.all()

    fun messages(sessionId: String): Flow<List<Message>> = messageDao.forSession(sessionId)

    suspend fun messagesNow(sessionId: String): List<Message> = messageDao.forSessionNow(sessionId)

    suspend fun createSession(
        title: String = DEFAULT_TITLE,
        mode: SessionMode = SessionMode.CODER,
        repo: String? = null,
        branch: String? = null,
    ): Session = Session(title = title, mode = mode, repo = repo, branch = branch).also { sessionDao.insert(it) }

    suspend fun getSession(id: String): Session? = sessionDao.byId(id)

    suspend fun updateSession(session: Session) = sessionDao.update(session)

    /** Its messages go with it (foreign key cascade). */
    suspend fun deleteSession(id: String) = sessionDao.delete(id)

    suspend fun addMessage(
        sessionId: String,
        role: MessageRole,
        content: String,
        isStreaming: Boolean = false,
        toolCalls: String? = null,
        errorMessage: String? = null,
    ): Message {
        val row = Message(
            sessionId = sessionId, role = role, content = content, isStreaming = isStreaming,
            toolCalls = toolCalls, errorMessage = errorMessage,
        )
        val id = messageDao.insert(row)
        sessionDao.touch(sessionId, row.timestamp)
        return row.copy(id = id)
    }

    suspend fun getMessage(id: Long): Message? = messageDao.byId(id)

    suspend fun updateMessage(message: Message) = messageDao.update(message)

    suspend fun updateStreamingMessage(id: Long, content: String, streaming: Boolean) =
        messageDao.updateContent(id, content, streaming)

    suspend fun saveMemo(memo: Memo) = memoDao.upsert(memo)

    suspend fun deleteMemo(id: String) = memoDao.delete(id)
}
