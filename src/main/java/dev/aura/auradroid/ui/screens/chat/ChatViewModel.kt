/*
 * Holds the chat screen's state as flows and sends each message one of two ways. With standalone
 * credentials, an on-phone AgentLoop run is fed into a RunAgentCollector. When paired instead, the
 * message goes over the socket, and RemoteSink turns the desktop's ServerEvents into the same
 * AgentEvents for its own collector. The screen never edits rows itself: `rows` re-reads the
 * current session's messages from the repository and hands them to MessagesCollector. A
 * RunAgentCleanup closes whatever a run left open. loadJob is joined before dispatch and setMode,
 * so both act on the session that a pending load or New chat sets.
 */
package dev.aura.auradroid.ui.screens.chat

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.aura.auradroid.data.agent.AgentEvent
import dev.aura.auradroid.data.agent.AgentLoop
import dev.aura.auradroid.data.agent.Persona
import dev.aura.auradroid.data.agent.ToolOutcome
import dev.aura.auradroid.data.attach.Attachment
import dev.aura.auradroid.data.attach.AttachmentKind
import dev.aura.auradroid.data.attach.AttachmentReader
import dev.aura.auradroid.data.attach.ReadResult
import dev.aura.auradroid.data.audio.ListenState
import dev.aura.auradroid.data.audio.Listener
import dev.aura.auradroid.data.audio.Speaker
import dev.aura.auradroid.data.memory.AgentMemory
import dev.aura.auradroid.data.model.Message
import dev.aura.auradroid.data.model.MessageRole
import dev.aura.auradroid.data.model.Session
import dev.aura.auradroid.data.model.SessionMode
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.network.AuraSocket
import dev.aura.auradroid.data.network.ConnState
import dev.aura.auradroid.data.network.DesktopHealth
import dev.aura.auradroid.data.network.ServerEvent
import dev.aura.auradroid.data.repository.AuraRepository
import dev.aura.auradroid.data.repository.ContextSnapshot
import dev.aura.auradroid.data.repository.PendingConfirm
import dev.aura.auradroid.data.security.StandaloneCredentials
import dev.aura.auradroid.data.security.TokenVault
import dev.aura.auradroid.data.settings.ApprovalRepository
import dev.aura.auradroid.data.standalone.Turn
import java.util.UUID
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Maps a persisted [Message] onto this screen's [MessageItem].
fun Message.toMessageItem() = MessageItem(
    id = id,
    role = role,
    content = content,
    timestamp = timestamp,
    isStreaming = isStreaming,
    toolCalls = toolCalls,
    metadata = metadata,
    errorMessage = errorMessage
)

/**
 * The chat. With standalone credentials a message runs [AgentLoop] on the phone; when paired it
 * goes to the desktop over [AuraSocket] and [sink] writes the desktop's answer into the session.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    internal val repository: AuraRepository,
    internal val socket: AuraSocket,
    private val http: AuraHttp,
    private val vault: TokenVault,
    internal val gson: Gson,
    private val listener: Listener,
    private val speaker: Speaker,
    private val agent: AgentLoop,
    private val memory: AgentMemory,
    private val approvalRepo: ApprovalRepository,
) : ViewModel() {
    // Internal rather than private so that the collector classes of this package can write it.
    internal val _messages = MutableStateFlow<List<MessageItem>>(emptyList())
    val messages: StateFlow<List<MessageItem>> = _messages
    internal val _currentSession = MutableStateFlow<Session?>(null)
    val currentSession: StateFlow<Session?> = _currentSession
    internal val _inputText = MutableStateFlow("")
    val inputText: StateFlow<String> = _inputText
    internal val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice
    internal val _dictating = MutableStateFlow(false)
    val dictating: StateFlow<Boolean> = _dictating
    // True from startDictation until stopDictation, that is, while the talk control is held.
    internal var holdingToTalk = false
    internal val _pinned = MutableStateFlow<List<PinnedBubble>>(emptyList())
    val pinned: StateFlow<List<PinnedBubble>> = _pinned
    // Only the local run's share of the thinking state: RunAgentCollector clears it on text and
    // sets it on a tool start. The screen reads it merged with sink.thinking.
    internal val _thinkingLocal = MutableStateFlow(false)
    // Set by askApproval together with awaitingApproval, and cleared in its finally block and by
    // RunAgentCleanup.
    internal val _localConfirm = MutableStateFlow<PendingConfirm?>(null)
    // Completed with the person's answer by answerConfirm, or with false by RunAgentCleanup when a
    // run ends.
    internal var awaitingApproval: CompletableDeferred<Boolean>? = null
    // Follows approvalRepo.autoApproveAll through AutoApproveCollector. _autoApproveChat is set
    // only through setAutoApproveChat. Either one makes askApproval return true at once.
    internal val _autoApproveAll = MutableStateFlow(false)
    private val _autoApproveChat = MutableStateFlow(false)
    val autoApproveChat: StateFlow<Boolean> = _autoApproveChat
    private val _attachments = MutableStateFlow<List<Attachment>>(emptyList())
    val attachments: StateFlow<List<Attachment>> = _attachments
    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running
    // Null until a local run that produced text ends; see runAgent for how the figure is worked
    // out.
    private val _speed = MutableStateFlow<Float?>(null)
    val speed: StateFlow<Float?> = _speed
    private val _desktop = MutableStateFlow<DesktopHealth?>(null)
    val desktop: StateFlow<DesktopHealth?> = _desktop

    // Built once per view model; as an inner class it writes to this view model's repository and
    // flows.
    internal val sink = RemoteSink()
    val connState: StateFlow<ConnState> = socket.state
    // Eagerly started with false, so reads made before the vault emits see false.
    val standalone: StateFlow<Boolean> = vault.standaloneFlow.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    // Null until the vault's endpoint flow first emits, so the screen can tell "not known yet"
    // from "not paired".
    val paired: StateFlow<Boolean?> = vault.endpointFlow.map { it != null }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /** (provider id, base URL, model) of the standalone provider. */
    val provider: StateFlow<Triple<String, String, String>?> =
        vault.providerOverrideFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val thinkingCombiner = ThinkingCombiner()
    // True while either the local run or the desktop reports thinking.
    val thinking: StateFlow<Boolean> = combine(_thinkingLocal, sink.thinking, thinkingCombiner::combine)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    // Recomputed whenever the remote confirm, the local confirm or either auto-approve switch
    // changes.
    val pendingConfirm: StateFlow<PendingConfirm?> =
        combine(sink.pendingConfirm, _localConfirm, _autoApproveChat, _autoApproveAll) { remote, local, chat, all ->
            mergePendingConfirm(remote, local, chat, all)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Switches to the repository's message flow each time the current session id changes.
    // distinctUntilChanged keeps a title or mode change from restarting the query, and
    // flatMapLatest drops the old session's flow. With no session it gives an empty list. shareIn
    // with replay 1 lets MessagesCollector and contextSnapshot share one query.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val rows: SharedFlow<List<Message>> = _currentSession.map { it?.id }.distinctUntilChanged()
        .flatMapLatest { id -> if (id == null) flowOf(emptyList()) else repository.messages(id) }
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)
    // Null both for no session and for a session without rows.
    val contextSnapshot: StateFlow<ContextSnapshot?> = rows.map { if (it.isEmpty()) null else ContextSnapshot.of(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // loadJob is the latest load or New chat, joined before dispatch and setMode. runJob is the
    // latest dispatch, which stop cancels.
    private var loadJob: Job? = null
    private var runJob: Job? = null

    init {
        // Each collector runs in viewModelScope and so ends when the view model is cleared.
        viewModelScope.launch { rows.collect(MessagesCollector(this@ChatViewModel)) }
        viewModelScope.launch { approvalRepo.autoApproveAll.collect(AutoApproveCollector(this@ChatViewModel)) }
        viewModelScope.launch { memory.memories.collect(PinnedCollector(this@ChatViewModel)) }
        viewModelScope.launch { listener.state.collect(DictationStateCollector(this@ChatViewModel)) }
        viewModelScope.launch { listener.text.collect(DictationTextCollector(this@ChatViewModel)) }
        viewModelScope.launch { socket.events.collect(ServerEventCollector(this@ChatViewModel)) }
        viewModelScope.launch { socket.state.collect(ConnectionStateCollector(this@ChatViewModel)) }
        // Remote confirms are watched by RemoteApprovalCollector, apart from the merged
        // pendingConfirm.
        viewModelScope.launch { sink.pendingConfirm.collect(RemoteApprovalCollector(this@ChatViewModel)) }
        // A new pairing (or none) replaces the link to the desktop.
        viewModelScope.launch {
            // The first emission also runs this, so start-up connects through refresh. An endpoint
            // emitted again unchanged does not drop the link.
            vault.endpointFlow.distinctUntilChanged().collect {
                socket.disconnect()
                _desktop.value = null
                refresh()
            }
        }
    }

    /** Links to the paired desktop again and asks how it is; run when the chat comes to the front. */
    fun refresh() {
        viewModelScope.launch {
            // Not paired: nothing connects and the last health value stays.
            val endpoint = vault.endpointFlow.first() ?: return@launch
            socket.connect()
            _desktop.value = http.health(endpoint)
        }
    }

    // An id the repository does not know leaves the current session unchanged.
    fun loadSession(sessionId: String) {
        loadJob = viewModelScope.launch { repository.getSession(sessionId)?.let { _currentSession.value = it } }
    }

    fun newChat() {
        // Cancelling the run first lets its cleanup close its rows before the session is replaced.
        stop()
        loadJob = viewModelScope.launch { _currentSession.value = repository.createSession() }
    }

    fun setInput(text: String) { _inputText.value = text }

    fun dismissNotice() { _notice.value = null }

    fun setMode(mode: SessionMode) {
        viewModelScope.launch {
            // Waits for a pending load so the mode lands on that session; with none, a fresh
            // session is created in the chosen mode.
            loadJob?.join()
            SetModeUpdate(_currentSession.value ?: repository.createSession(), mode, this@ChatViewModel).run()
        }
    }

    fun attach(uris: List<Uri>) {
        viewModelScope.launch {
            // Files are read off the main thread. On success they are appended to the ones already
            // attached; on failure those stay and the reason shows as a notice.
            when (val result = withContext(Dispatchers.IO) { AttachmentReader(appContext).read(uris) }) {
                is ReadResult.Ok -> _attachments.value = _attachments.value + result.attachments
                is ReadResult.Failed -> _notice.value = result.reason
            }
        }
    }

    fun removeAttachment(id: String) { _attachments.value = _attachments.value.filterNot { it.id == id } }

    /** Sends what the composer holds; needs text or an attachment. */
    fun send() {
        val text = _inputText.value.trim()
        val files = _attachments.value
        // _running is set only by local runs, so a desktop reply in progress does not block a new
        // send.
        if ((text.isEmpty() && files.isEmpty()) || _running.value) return
        // The composer is cleared at once, before the launched dispatch runs.
        _inputText.value = ""
        _attachments.value = emptyList()
        dispatch(text, files)
    }

    // Skips the running check and leaves the composer and attachments as they are.
    fun sendTaskText(task: String) = dispatch(task.trim(), emptyList())

    private fun dispatch(text: String, files: List<Attachment>) {
        runJob = viewModelScope.launch {
            loadJob?.join()
            // Example: text "Summarise the quarterly numbers for the team please" becomes its
            // first 40 characters. Blank text with a file "notes.txt" becomes "notes.txt". With
            // neither, it becomes DEFAULT_TITLE.
            val title = text.ifBlank { files.firstOrNull()?.name.orEmpty() }.take(40).ifBlank { AuraRepository.DEFAULT_TITLE }
            // Re-reads the session so changes made elsewhere are kept. If it has gone, or there is
            // none, a new session with the title is created.
            var session = _currentSession.value?.let { repository.getSession(it.id) } ?: repository.createSession(title = title)
            // A session begun with New chat takes its title from its first message too.
            if (session.title == AuraRepository.DEFAULT_TITLE && repository.messagesNow(session.id).isEmpty()) {
                session = session.copy(title = title).also { repository.updateSession(it) }
            }
            // Publishing the session points `rows` at it.
            _currentSession.value = session
            val creds = vault.loadStandalone()
            // Standalone credentials win over a pairing when both exist.
            when {
                creds != null -> runAgent(session, text, files, creds)
                vault.endpointFlow.first() != null -> {
                    // The user row is stored before sending, so it stays even when the send fails
                    // and the notice appears.
                    repository.addMessage(session.id, MessageRole.USER, userText(text, files))
                    // The desktop gets the text with the text files written out, and the mode as
                    // its lowercased enum name.
                    if (!socket.send(session.id, withTextFiles(text, files), session.mode.name.lowercase())) _notice.value = "Not connected to the desktop"
                }
                else -> _notice.value = "Pair with a desktop or set up a provider in Settings first."
            }
        }
    }

    private suspend fun runAgent(session: Session, text: String, files: List<Attachment>, creds: StandaloneCredentials) {
        // The shown row gets the short form from userText; the model gets the full form below.
        repository.addMessage(session.id, MessageRole.USER, userText(text, files))
        // The last row is the user message just stored, so it is dropped and sent once as the
        // final turn, with file text and images. Tool and system rows are left out of the history.
        val history = repository.messagesNow(session.id).dropLast(1).mapNotNull { row ->
            when (row.role) {
                MessageRole.USER -> Turn("user", row.content)
                MessageRole.ASSISTANT -> Turn("assistant", row.content)
                else -> null
            }
        } + Turn(
            "user",
            withTextFiles(text, files),
            images = files.filter { it.kind == AttachmentKind.IMAGE }.map { "data:${it.mimeType};base64,${it.base64}" },
        )
        // The prompt is rebuilt on every run, so mode changes and new memories apply to the next
        // message.
        val system = Persona.systemPrompt(session.mode, memory.promptBlock(), includeTodoTool = true)
        val buffer = StringBuilder()
        // The stream-row ref and tool-row map are shared by the collector and the cleanup of this
        // run, so the cleanup sees what the collector left open.
        val streamId = Ref.ObjectRef<Long?>()
        // Tool call id to row id; finished tools are removed, so whatever remains at cleanup was
        // stopped mid-call.
        val toolRows = mutableMapOf<String, Long>()
        // chars counts text from all chunks; firstAt marks the first chunk's arrival.
        var chars = 0
        var firstAt = 0L
        _running.value = true
        _thinkingLocal.value = true
        try {
            // Approval requests from the loop reach askApproval through AskApprovalRef.
            agent.run(creds.apiKey, creds.baseUrl, creds.model, system, history, session.id, approve = AskApprovalRef(this))
                .onEach { if (it is AgentEvent.Text) { if (firstAt == 0L) firstAt = System.currentTimeMillis(); chars += it.text.length } }
                .collect(RunAgentCollector(this, buffer, streamId, session.id, Ref.LongRef(), toolRows))
            // Timed from the first text chunk to the flow's end, not from the send.
            val seconds = (System.currentTimeMillis() - firstAt) / 1000f
            // Example: 2000 chars over 5 s gives 2000 / 4 / 5 = 100. Nothing is set if no text
            // came, or if the flow threw, since the finally block skips this line.
            if (firstAt > 0 && seconds > 0f) _speed.value = chars / 4f / seconds
        } finally {
            // NonCancellable lets the cleanup's repository writes finish even when stop()
            // cancelled runJob.
            withContext(NonCancellable) {
                // Runs on normal ends too; by then finished tools have left toolRows, so usually
                // only the text is flushed.
                RunAgentCleanup(toolRows, this@ChatViewModel, streamId, buffer).run()
                _thinkingLocal.value = false
                _running.value = false
            }
        }
    }

    /** The message with its attached text files written out after it. */
    private fun withTextFiles(text: String, files: List<Attachment>) = text + files.filter { it.kind == AttachmentKind.TEXT }
        .joinToString("") { "\n\n--- ${it.name}${if (it.truncated) " (cut)" else ""} ---\n${it.text}" }

    // Example: text "see these" with a.png gives "see these" and then a line with a clip sign and
    // "a.png". Blank text is left out.
    private fun userText(text: String, files: List<Attachment>) =
        (listOf(text) + files.map { "📎 ${it.name}" }).filter { it.isNotBlank() }.joinToString("\n")

    /** Stops the run: its rows are closed and a waiting approval is declined. */
    fun stop() { runJob?.cancel() }

    // Suspends the agent's tool call until answerConfirm or a RunAgentCleanup completes the
    // deferred. The finally block clears the dialog even when the run is cancelled while waiting.
    suspend fun askApproval(toolName: String, desc: String): Boolean {
        if (effectivelyAutoApprove()) return true
        val answer = CompletableDeferred<Boolean>()
        awaitingApproval = answer
        _localConfirm.value = PendingConfirm(UUID.randomUUID().toString(), toolName, desc)
        return try { answer.await() } finally { _localConfirm.value = null; awaitingApproval = null }
    }

    fun effectivelyAutoApprove(): Boolean = _autoApproveChat.value || _autoApproveAll.value

    fun setAutoApproveChat(on: Boolean) { _autoApproveChat.value = on }

    /** The person's answer to the confirm dialog, local or from the desktop. */
    fun answerConfirm(approved: Boolean) {
        // A local request, if there is one, is answered before any remote one.
        val local = _localConfirm.value
        // Completing the deferred wakes askApproval, whose finally block clears _localConfirm.
        if (local != null) { awaitingApproval?.complete(approved); return }
        val remote = sink.pendingConfirm.value ?: return
        // The desktop gets the answer with the id from its Confirm event.
        socket.sendConfirm(remote.id, approved)
        sink.clearPendingConfirm()
    }

    fun startDictation() {
        holdingToTalk = true
        // Shown as dictating at once, before the listener reports any state.
        _dictating.value = true
        listener.start()
    }

    fun stopDictation() {
        holdingToTalk = false
        // A result that came while held has left Listening already: dictation ends on release.
        if (listener.state.value !is ListenState.Listening) _dictating.value = false
        listener.stop()
    }

    // Reads out the item's content as shown, including any file lines.
    fun speak(item: MessageItem) = speaker.speak(item.content)

    fun stopSpeaking() = speaker.stop()

    // Stored under the "pinned" tag with the current session id, which is null when there is no
    // session.
    fun pin(item: MessageItem) {
        viewModelScope.launch { memory.add("Pinned chat item: " + item.content, "pinned", _currentSession.value?.id) }
    }

    // Takes the memory id, not a message id.
    fun unpin(id: String) { viewModelScope.launch { memory.delete(id) } }

    /** The desktop's side of the chat: its events become rows of the current session. */
    internal inner class RemoteSink {
        /**
         * Set from Confirm events and cleared by answerConfirm or a dropped link.
         */
        val pendingConfirm = MutableStateFlow<PendingConfirm?>(null)
        val thinking = MutableStateFlow(false)
        /**
         * Per-reply state: collector and cleanup are null between replies and created on the next
         * event.
         */
        private var sessionId: String? = null
        private var collector: RunAgentCollector? = null
        private var cleanup: RunAgentCleanup? = null

        suspend fun handle(sessionId: String, event: ServerEvent) {
            // A new session or a finished reply gets a fresh buffer, stream ref and tool map, so
            // the next text starts a new assistant row.
            if (this.sessionId != sessionId || collector == null) {
                val buffer = StringBuilder()
                val streamId = Ref.ObjectRef<Long?>()
                val toolRows = mutableMapOf<String, Long>()
                this.sessionId = sessionId
                collector = RunAgentCollector(this@ChatViewModel, buffer, streamId, sessionId, Ref.LongRef(), toolRows)
                cleanup = RunAgentCleanup(toolRows, this@ChatViewModel, streamId, buffer)
            }
            // Never null here, since the block above creates it when missing.
            val run = collector!!
            when (event) {
                is ServerEvent.Thinking -> thinking.value = event.on
                is ServerEvent.Confirm -> pendingConfirm.value = PendingConfirm(event.id, event.tool, event.description)
                is ServerEvent.Text -> run.emit(AgentEvent.Text(event.text))
                is ServerEvent.ToolStarted -> run.emit(AgentEvent.ToolStarted(event.id, event.name, event.label))
                is ServerEvent.ToolFinished ->
                    run.emit(AgentEvent.ToolFinished(event.id, event.name, ToolOutcome(event.summary, failed = !event.ok), event.ms))
                // Done and Error first let the collector flush text, then drop the per-reply
                // state.
                ServerEvent.Done -> { run.emit(AgentEvent.Done); end() }
                is ServerEvent.Error -> { run.emit(AgentEvent.Failed(event.message)); end() }
            }
        }

        /** A cut link ends the desktop's reply where it stopped. */
        suspend fun onDisconnected() {
            // With no reply in progress, cleanup is null and nothing is flushed. Otherwise partial
            // text is kept and open tool rows are marked stopped.
            cleanup?.run()
            // The local flag is cleared too, since the cleanup's text flush and a shown spinner
            // would otherwise disagree.
            _thinkingLocal.value = false
            end()
            pendingConfirm.value = null
        }

        fun clearPendingConfirm() { pendingConfirm.value = null }

        /**
         * Leaves pendingConfirm as it is; only a dropped link or an answer clears it.
         */
        private fun end() {
            thinking.value = false
            collector = null
            cleanup = null
        }
    }
}
