package dev.aura.auradroid.ui.screens.memory

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.memory.AgentMemory
import javax.inject.Inject

@HiltViewModel
class MemoryViewModel @Inject constructor(private val memory: AgentMemory) : ViewModel()
