/*
 * Holds one immutable snapshot of settings values; every field has a default, so the no-argument
 * constructor gives a starting state and copy() can derive updated states.
 */
package dev.aura.auradroid.ui.screens.settings

import dev.aura.auradroid.data.settings.Appearance

/**
 * Nullable fields default to null, so reachable has three states: null, true and false.
 */
data class SettingsUiState(
    val host: String? = null,
    val port: Int? = null,
    val projectName: String? = null,
    val model: String? = null,
    val reachable: Boolean? = null,
    val identity: String? = null,
    val standalone: Boolean = false,
    val baseUrl: String = "",
    val standaloneModel: String = "",
    val hasApiKey: Boolean = false,
    val memoryCount: Int = 0,
    val saveError: String? = null,
    val appearance: Appearance = Appearance(),
    val autoApproveAll: Boolean = false,
    val sandboxOut: Boolean = false,
    val shizukuStatus: ShizukuStatus = ShizukuStatus.NOT_RUNNING,
    val activeProviderId: String? = null,
    val savedProviders: Set<String> = emptySet(),
)
