package dev.aura.auradroid.ui.screens.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.aura.auradroid.data.memory.AgentMemory
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.security.TokenVault
import dev.aura.auradroid.data.settings.AppearanceRepository
import dev.aura.auradroid.data.settings.ApprovalRepository
import dev.aura.auradroid.data.settings.ThemeMode
import dev.aura.auradroid.data.settings.ThemePalette
import dev.aura.auradroid.data.standalone.DirectProvider
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val vault: TokenVault,
    private val http: AuraHttp,
    private val memory: AgentMemory,
    private val appearanceRepo: AppearanceRepository,
    private val approvalRepo: ApprovalRepository,
    private val provider: DirectProvider,
) : ViewModel() {
    fun setAutoApproveAll(on: Boolean) {}
    fun setSandboxOut(on: Boolean) {}
    fun requestShizukuPermission() {}
    fun disableStandalone() {}
    fun setThemeMode(mode: ThemeMode) {}
    fun setPalette(palette: ThemePalette) {}
    fun setDynamicColor(on: Boolean) {}
}
