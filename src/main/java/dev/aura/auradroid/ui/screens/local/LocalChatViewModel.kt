package dev.aura.auradroid.ui.screens.local

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.standalone.LocalLlm
import javax.inject.Inject

@HiltViewModel
class LocalChatViewModel @Inject constructor(app: Application, private val llm: LocalLlm) : AndroidViewModel(app)
