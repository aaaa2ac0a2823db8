/*
 * Merges vault, desktop health, appearance, approval, memory, save-error and Shizuku flows into
 * one SettingsUiState that the settings screen collects. Each group is first combined into a
 * partial state; uiState then copies the desktop, local, error and Shizuku values onto the pairing
 * part. Setters launch work on viewModelScope and return at once, and the new values come back
 * through the repository flows rather than being written to uiState. saveStandalone is the one
 * write that validates first, reporting problems through saveError.
 */
package dev.aura.auradroid.ui.screens.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.aura.auradroid.data.memory.AgentMemory
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.network.DesktopHealth
import dev.aura.auradroid.data.security.TokenVault
import dev.aura.auradroid.data.settings.AppearanceRepository
import dev.aura.auradroid.data.settings.ApprovalRepository
import dev.aura.auradroid.data.settings.ThemeMode
import dev.aura.auradroid.data.settings.ThemePalette
import dev.aura.auradroid.data.shell.shizukuStatus
import dev.aura.auradroid.data.standalone.DirectProvider
import dev.aura.auradroid.data.standalone.ModelFactory
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import rikka.shizuku.Shizuku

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
    private val saveError = MutableStateFlow<String?>(null)
    /**
     * Read once at construction and refreshed only by requestShizukuPermission.
     */
    private val shizuku = MutableStateFlow(shizukuStatus(context))

    /**
     * The provider override is read through first, second and third as id, base URL and model.
     * With no override the id is null and the other two are empty.
     */
    private val pairing = combine(
        vault.endpointFlow, vault.standaloneFlow, vault.providerOverrideFlow, vault.encryptedApiKeyFlow, vault.savedProvidersFlow,
    ) { endpoint, standalone, active, key, saved ->
        SettingsUiState(
            host = endpoint?.host, port = endpoint?.port, standalone = standalone,
            activeProviderId = active?.first, baseUrl = active?.second.orEmpty(), standaloneModel = active?.third.orEmpty(),
            hasApiKey = key != null, savedProviders = saved,
        )
    }

    /** The desktop's answer and whether it came: (null, null) while unpaired or asking. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val desktop = vault.endpointFlow.distinctUntilChanged().transformLatest { endpoint ->
        emit(Pair<DesktopHealth?, Boolean?>(null, null))
        // distinctUntilChanged skips a repeat probe for the same endpoint, and transformLatest
        // cancels a running probe when the endpoint changes. Each endpoint first resets to (null,
        // null); a null health result then becomes (null, false), which the screen shows as
        // unreachable.
        if (endpoint != null) http.health(endpoint).let { emit(it to (it != null)) }
    }

    private val local = combine(appearanceRepo.appearance, approvalRepo.autoApproveAll, approvalRepo.sandboxOut, memory.count) { look, all, out, count ->
        SettingsUiState(appearance = look, autoApproveAll = all, sandboxOut = out, memoryCount = count)
    }

    /**
     * Eagerly starts collecting when the view model is built. The first frame gets the default
     * SettingsUiState, and real values follow as the flows emit.
     */
    val uiState: StateFlow<SettingsUiState> = combine(pairing, desktop, local, saveError, shizuku) { p, d, l, error, status ->
        p.copy(
            identity = d.first?.identity, projectName = d.first?.project, model = d.first?.model, reachable = d.second,
            appearance = l.appearance, autoApproveAll = l.autoApproveAll, sandboxOut = l.sandboxOut, memoryCount = l.memoryCount,
            saveError = error, shizukuStatus = status,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, SettingsUiState())

    fun setAutoApproveAll(on: Boolean) { viewModelScope.launch { approvalRepo.setAutoApproveAll(on) } }
    fun setSandboxOut(on: Boolean) { viewModelScope.launch { approvalRepo.setSandboxOut(on) } }
    fun setThemeMode(mode: ThemeMode) { viewModelScope.launch { appearanceRepo.setThemeMode(mode) } }
    fun setPalette(palette: ThemePalette) { viewModelScope.launch { appearanceRepo.setPalette(palette) } }
    fun setDynamicColor(on: Boolean) { viewModelScope.launch { appearanceRepo.setDynamicColor(on) } }
    fun disableStandalone() { viewModelScope.launch { vault.disableStandalone() } }

    fun requestShizukuPermission() {
        // Errors from the request are dropped, and the status is re-read right after either way.
        runCatching { Shizuku.requestPermission(SHIZUKU_REQUEST) }
        shizuku.value = shizukuStatus(context)
    }

    /**
     * onDone runs after clearPairing finishes, inside the same coroutine.
     */
    fun disconnect(onDone: () -> Unit) { viewModelScope.launch { vault.clearPairing(); onDone() } }

    suspend fun hasStoredKey(providerId: String) = vault.providerKey(providerId) != null

    suspend fun storedSettings(providerId: String) = vault.providerSettings(providerId)

    fun clearSaveError() { saveError.value = null }

    /**
     * Checks the key with the provider (a blank key means the stored one), then stores and
     * activates it; nothing is stored when the check fails.
     */
    fun saveStandalone(providerId: String, apiKey: String, baseUrl: String, model: String, onSaved: () -> Unit) {
        // Cleared before the launch so a stale message is gone while the new check runs.
        saveError.value = null
        viewModelScope.launch {
            val typed = apiKey.trim()
            // An unknown provider id is treated like a non-local one, so its key is checked too.
            if (ModelFactory.findById(providerId)?.isLocal != true) {
                // A blank typed key falls back to the decrypted stored key, or to an empty string
                // when none is stored.
                val key = typed.ifEmpty { vault.providerKey(providerId)?.let { (iv, ct) -> vault.decrypt(iv, ct) }.orEmpty() }
                // check returns a message on failure and null on success. A message ends the
                // coroutine before anything is saved or onSaved runs.
                provider.check(key, baseUrl.trim(), model.trim())?.let { saveError.value = it; return@launch }
            }
            // The local engine takes the first model file when the name matches none, but the name must not be blank.
            vault.saveProvider(providerId, typed.takeIf { it.isNotEmpty() }?.let(vault::encrypt), activate = true, baseUrl, model.ifBlank { providerId })
            onSaved()
        }
    }

    private companion object {
        /**
         * Request code passed to Shizuku.requestPermission; nothing in this class reads it back.
         */
        const val SHIZUKU_REQUEST = 7
    }
}
