package dev.aura.auradroid.ui.screens.memos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.audio.ListenState
import dev.aura.auradroid.data.audio.Listener
import dev.aura.auradroid.data.audio.Transcriber
import dev.aura.auradroid.data.model.Memo
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.repository.AuraRepository
import dev.aura.auradroid.data.security.TokenVault
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Records a memo with the provider's speech-to-text when a key is saved, else with live
 * dictation; keeps it, and uploads it to the paired desktop.
 */
@HiltViewModel
class MemosViewModel @Inject constructor(
    private val repository: AuraRepository,
    private val http: AuraHttp,
    private val vault: TokenVault,
    private val listener: Listener,
    private val transcriber: Transcriber,
) : ViewModel() {
    val memos: StateFlow<List<Memo>> = repository.memos.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    private val _recording = MutableStateFlow(false)
    val recording: StateFlow<Boolean> = _recording
    private val _level = MutableStateFlow(0f)
    val level: StateFlow<Float> = _level
    private val _transcribing = MutableStateFlow(false)
    val transcribing: StateFlow<Boolean> = _transcribing
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message
    private var startedAt = 0L
    private var dictating = false

    /** Starts recording once the microphone is [allowed]; dictation ends by itself, so it stores here. */
    fun record(allowed: Boolean): Job = viewModelScope.launch {
        _message.value = if (allowed) null else "Microphone permission is needed"
        if (!allowed || _recording.value) return@launch
        startedAt = System.currentTimeMillis()
        dictating = !transcriber.available()
        if (dictating) {
            _recording.value = true
            listener.start()
            val end = listener.state.first { it !is ListenState.Listening }
            _recording.value = false
            if (end is ListenState.Done) store(end.text, System.currentTimeMillis() - startedAt)
            if (end is ListenState.Error) _message.value = end.message
            return@launch
        }
        try {
            transcriber.start()
        } catch (e: Exception) {
            _message.value = "Could not record: ${e.message}"
            return@launch
        }
        _recording.value = true
        while (_recording.value) {
            _level.value = transcriber.level()
            delay(100)
        }
        _level.value = 0f
    }

    fun stop() {
        if (!_recording.value) return
        if (dictating) {
            listener.stop()
            return
        }
        _recording.value = false
        finishRecording(transcriber.stop(), System.currentTimeMillis() - startedAt)
    }

    fun discard() {
        if (dictating) listener.cancel() else transcriber.discard()
        _recording.value = false
    }

    /** Transcribes a finished recording ([file] null when it was too short) and stores the memo. */
    fun finishRecording(file: File?, durationMs: Long): Job = viewModelScope.launch {
        if (file == null) {
            _message.value = "Too short to keep"
            return@launch
        }
        _transcribing.value = true
        transcriber.transcribe(file)
            .onSuccess { store(it, durationMs) }
            .onFailure { _message.value = it.message }
        _transcribing.value = false
    }

    /** Makes the memo a task in a new chat session and hands both to [open]. */
    fun openAsChat(memo: Memo, open: (String, String) -> Unit): Job = viewModelScope.launch {
        val session = repository.createSession(title = memo.title)
        repository.saveMemo(memo.copy(startedSessionId = session.id))
        open(session.id, memo.text)
    }

    fun delete(id: String): Job = viewModelScope.launch { repository.deleteMemo(id) }

    private suspend fun store(text: String, durationMs: Long) {
        val title = text.split(Regex("\\s+")).take(6).joinToString(" ").take(60)
        val memo = Memo(id = UUID.randomUUID().toString(), text = text, title = title, durationMs = durationMs)
        repository.saveMemo(memo)
        val endpoint = vault.endpointFlow.first() ?: return
        val body = JsonObject().apply {
            addProperty("id", memo.id)
            addProperty("title", memo.title)
            addProperty("text", memo.text)
            addProperty("createdAt", memo.createdAt)
            addProperty("durationMs", memo.durationMs)
        }
        if (http.postJson(endpoint, "/api/memos", body) != null) repository.saveMemo(memo.copy(synced = true))
    }

    override fun onCleared() {
        if (_recording.value) discard()
    }
}
