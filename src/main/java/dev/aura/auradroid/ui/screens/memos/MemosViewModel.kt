package dev.aura.auradroid.ui.screens.memos

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.audio.Listener
import dev.aura.auradroid.data.audio.Transcriber
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.repository.AuraRepository
import dev.aura.auradroid.data.security.TokenVault
import javax.inject.Inject

@HiltViewModel
class MemosViewModel @Inject constructor(
    private val repository: AuraRepository,
    private val http: AuraHttp,
    private val vault: TokenVault,
    private val listener: Listener,
    private val transcriber: Transcriber,
) : ViewModel()
