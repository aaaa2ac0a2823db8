package dev.aura.auradroid.ui.screens.pairing

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.security.TokenVault
import javax.inject.Inject

@HiltViewModel
class PairingViewModel @Inject constructor(private val http: AuraHttp, private val vault: TokenVault) : ViewModel()
