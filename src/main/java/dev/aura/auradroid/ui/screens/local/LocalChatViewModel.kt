package dev.aura.auradroid.ui.screens.local

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.standalone.Chunk
import dev.aura.auradroid.data.standalone.LocalLlm
import dev.aura.auradroid.data.standalone.Turn
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A chat with a model file on the phone; each message goes with the whole conversation so far. */
@HiltViewModel
class LocalChatViewModel @Inject constructor(app: Application, private val llm: LocalLlm) : AndroidViewModel(app) {
    val dir: String get() = llm.dir.path
    private val _models = MutableStateFlow<List<String>>(emptyList())
    val models: StateFlow<List<String>> = _models
    private val _selected = MutableStateFlow<String?>(null)
    val selected: StateFlow<String?> = _selected
    private val _turns = MutableStateFlow<List<Turn>>(emptyList())
    val turns: StateFlow<List<Turn>> = _turns
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    init { refresh() }

    fun refresh() {
        _models.value = llm.models().map { it.name }
        if (_selected.value !in _models.value) _selected.value = _models.value.firstOrNull()
    }

    fun pick(model: String) { _selected.value = model }

    fun send(text: String): Job? {
        if (text.isBlank() || _busy.value) return null
        val history = _turns.value + Turn(role = "user", content = text.trim())
        _turns.value = history + Turn(role = "assistant", content = "")
        _error.value = null
        _busy.value = true
        return viewModelScope.launch {
            try {
                llm.stream(_selected.value.orEmpty(), system = "", history).collect { chunk ->
                    when (chunk) {
                        is Chunk.Text -> _turns.update { it.dropLast(1) + it.last().let { t -> t.copy(content = t.content.orEmpty() + chunk.text) } }
                        is Chunk.Failed -> _error.value = chunk.message
                        else -> Unit
                    }
                }
            } finally {
                _turns.update { all -> all.filterIndexed { i, t -> i < all.lastIndex || !t.content.isNullOrEmpty() } }
                _busy.value = false
            }
        }
    }
}
