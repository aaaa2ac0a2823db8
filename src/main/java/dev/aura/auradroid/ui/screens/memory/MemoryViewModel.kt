package dev.aura.auradroid.ui.screens.memory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.memory.AgentMemory
import dev.aura.auradroid.data.model.Memory
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MemoryViewModel @Inject constructor(private val memory: AgentMemory) : ViewModel() {
    val memories: StateFlow<List<Memory>> =
        memory.memories.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun add(text: String, tag: String): Job = viewModelScope.launch { memory.add(text, tag) }

    fun delete(id: String): Job = viewModelScope.launch { memory.delete(id) }
}
