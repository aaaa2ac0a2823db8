/*
 * Builds the settings screen from SettingsViewModel.uiState: desktop pairing details, the
 * standalone provider editor, appearance, approvals, Shizuku, memory links and build info. The
 * state is read as one State object and passed, along with the view model, into helper objects
 * created once per view model with remember(viewModel); simple rows read its current value
 * directly. Changes go to the view model, whose setters launch coroutines and feed back through
 * uiState, so the screen never writes settings state itself. The standalone editor is a local card
 * toggled by a flag it shares with the standalone section.
 */
package dev.aura.auradroid.ui.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import dev.aura.auradroid.BuildConfig
import dev.aura.auradroid.R
import dev.aura.auradroid.data.settings.ThemeMode
import dev.aura.auradroid.data.settings.ThemePalette
import dev.aura.auradroid.data.standalone.ModelFactory
import dev.aura.auradroid.ui.theme.geistMono
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onDisconnect: () -> Unit,
    onChangeConnection: () -> Unit,
    onOpenMemory: () -> Unit,
    onOpenTriggers: () -> Unit,
) {
    val viewModel: SettingsViewModel = hiltViewModel()
    val state = viewModel.uiState.collectAsState()
    // One flag decides whether the editor card is shown. The section object and the editor both
    // receive it, and the editor clears it on save or cancel.
    val editingStandalone = remember { mutableStateOf(false) }
    // Keyed on the view model, so these objects are built once and reused across recompositions.
    // They get the State itself rather than a snapshot, so they read current values whenever they
    // draw.
    val standaloneSection = remember(viewModel) { SettingsScreenSectionContent(viewModel, state, editingStandalone) }
    val appearance = remember(viewModel) { AppearanceSectionBlock(viewModel, state) }
    val autoApprove = remember(viewModel) { AutoApproveSectionBlock(viewModel, state) }
    val sandbox = remember(viewModel) { SandboxSectionContent(viewModel, state) }
    val shizuku = remember(viewModel) { ShizukuStatusSection(viewModel, state) }
    // Read once here so every row in this pass sees the same snapshot.
    val s = state.value
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text(stringResource(R.string.settings), style = MaterialTheme.typography.titleLarge)
        }
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Heading("Desktop")
            // A null host means no endpoint is stored, so the pairing rows and Disconnect are
            // hidden and only the pair button is offered.
            if (s.host != null) {
                InfoRow("Host", s.host)
                InfoRow("Port", s.port.toString())
                // An em dash marks details the desktop has not reported, including while the
                // health probe is still running.
                InfoRow("Identity", s.identity ?: "\u2014")
                InfoRow("Project", s.projectName ?: "\u2014")
                InfoRow("Model", s.model ?: "\u2014")
                // reachable is null until the probe answers for the current endpoint. It then
                // becomes true or false depending on whether a reply came.
                InfoRow("Status", when (s.reachable) { null -> "checking\u2026"; true -> "reachable"; false -> "unreachable" })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // onDisconnect runs only after the view model has cleared the stored pairing.
                    Button(onClick = { viewModel.disconnect(onDisconnect) }) { Text("Disconnect") }
                    OutlinedButton(onClick = onChangeConnection) { Text("Change connection") }
                }
            } else {
                Text("Not paired", color = MaterialTheme.colorScheme.onSurfaceVariant)
                OutlinedButton(onClick = onChangeConnection) { Text("Pair with a desktop") }
            }
            HorizontalDivider()
            standaloneSection(this)
            if (editingStandalone.value) StandaloneEditor(viewModel, state, editingStandalone)
            HorizontalDivider()
            Heading("Appearance")
            with(appearance) { invoke() }
            HorizontalDivider()
            Heading("Approvals")
            with(autoApprove) { invoke() }
            // The whole column is one toggle bound to sandboxOut, so a tap anywhere in it passes
            // the flipped value to the remembered handler.
            Column(Modifier.toggleable(s.sandboxOut, onValueChange = remember(viewModel) { SandboxOutChange(viewModel) })) { sandbox(this) }
            HorizontalDivider()
            Heading("Shizuku")
            // Taps do anything only while permission is still needed. In every other status the
            // row is display-only.
            Column(
                Modifier.clickable(
                    enabled = s.shizukuStatus == ShizukuStatus.PERMISSION_NEEDED,
                    onClick = remember(viewModel) { RequestShizukuPermissionAction(viewModel) },
                ),
            ) { shizuku.Content(this) }
            HorizontalDivider()
            Heading("Memory")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${s.memoryCount} facts remembered", Modifier.weight(1f))
                TextButton(onClick = onOpenMemory) { Text("Open memory") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Time and notification rules", Modifier.weight(1f))
                TextButton(onClick = onOpenTriggers) { Text("Triggers") }
            }
            HorizontalDivider()
            InfoRow(stringResource(R.string.version), BuildConfig.VERSION_NAME)
            InfoRow(stringResource(R.string.build), "${BuildConfig.VERSION_CODE} (${BuildConfig.BUILD_TYPE})")
        }
    }
}

@Composable
private fun Heading(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
}

/** Provider, model, base URL and key of the standalone agent; saved only once the provider takes the key. */
@Composable
private fun StandaloneEditor(viewModel: SettingsViewModel, state: State<SettingsUiState>, editing: MutableState<Boolean>) {
    // Prefills from the active provider when its id is found, otherwise from the first provider in
    // PROVIDERS.
    val start = ModelFactory.findById(state.value.activeProviderId.orEmpty()) ?: ModelFactory.PROVIDERS.first()
    // remember has no key, so these starting values are taken once when the card appears. Later
    // uiState changes do not reset what the user is editing.
    var provider by remember { mutableStateOf(start) }
    var baseUrl by remember { mutableStateOf(state.value.baseUrl.ifBlank { start.defaultBaseUrl }) }
    var model by remember { mutableStateOf(state.value.standaloneModel.ifBlank { start.defaultModel }) }
    // The key field always starts empty. A stored key is never shown; its existence is only
    // reported through stored.
    var key by remember { mutableStateOf("") }
    var pickModel by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // False until the lookup finishes, and rerun whenever the chosen provider changes.
    val stored by produceState(false, provider) { value = viewModel.hasStoredKey(provider.id) }
    val saved = state.value.savedProviders
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.provider), fontWeight = FontWeight.Medium)
            // Picking a provider first resets every field to that provider's defaults and clears
            // the key. It then fills base URL and model from the provider's stored settings; a
            // null part keeps the default.
            ModelFactory.PROVIDERS.forEach { p ->
                val pick: () -> Unit = {
                    provider = p; baseUrl = p.defaultBaseUrl; model = p.defaultModel; key = ""
                    scope.launch { viewModel.storedSettings(p.id).let { (u, m) -> u?.let { baseUrl = it }; m?.let { model = it } } }
                }
                Row(Modifier.fillMaxWidth().clickable(onClick = pick), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = p == provider, onClick = pick)
                    // saved comes from uiState, so the marker reflects providers the vault already
                    // holds.
                    Text(p.name + if (p.id in saved) "  \u00b7 saved" else "")
                }
            }
            OutlinedTextField(model, { model = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.model)) }, singleLine = true)
            // The chooser only writes the picked id into the model field, which stays editable for
            // names not in the list.
            if (provider.models.isNotEmpty()) Column {
                TextButton(onClick = { pickModel = true }) { Text("Choose a model") }
                DropdownMenu(expanded = pickModel, onDismissRequest = { pickModel = false }) {
                    // For example, a free model labelled X with speed "fast" reads "X  · free  ·
                    // fast"; an empty speed adds nothing.
                    provider.models.forEach { m ->
                        DropdownMenuItem(
                            text = { Text(m.label + (if (m.isFree) "  \u00b7 free" else "") + if (m.speed.isNotEmpty()) "  \u00b7 ${m.speed}" else "") },
                            onClick = { model = m.id; pickModel = false },
                        )
                    }
                }
            }
            OutlinedTextField(baseUrl, { baseUrl = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.base_url)) }, singleLine = true)
            // Local providers take no key, so the key field and signup link are left out. This
            // matches saveStandalone, which skips the key check for them.
            if (!provider.isLocal) {
                OutlinedTextField(
                    key, { key = it }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.api_key)) },
                    supportingText = if (stored) ({ Text("Leave empty to keep the stored key") }) else null,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                // The URL doubles as the subtitle, so the user sees where the link goes.
                if (provider.signupUrl.isNotEmpty()) LinkRow("Get a key", provider.signupUrl, provider.signupUrl)
            }
            state.value.saveError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The editor closes only through this callback, which the view model calls after a
                // passed check and a save. On failure, saveError shows above instead.
                Button(onClick = { viewModel.saveStandalone(provider.id, key, baseUrl, model) { editing.value = false } }) { Text("Save") }
                // Clearing the error here keeps an old message from showing the next time the
                // editor opens.
                TextButton(onClick = { viewModel.clearSaveError(); editing.value = false }) { Text("Cancel") }
            }
        }
    }
}

@Composable
fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, fontFamily = geistMono, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun ColumnScope.LinkRow(title: String, subtitle: String, url: String) {
    val context = LocalContext.current
    // runCatching drops the failure when no app can open the URL, so the tap then does nothing.
    Column(
        Modifier.fillMaxWidth().clickable { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } }.padding(vertical = 4.dp),
    ) {
        Text(title, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium)
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun ColumnScope.AppearanceSection(
    themeMode: ThemeMode,
    palette: ThemePalette,
    dynamicColor: Boolean,
    onThemeModeChange: (ThemeMode) -> Unit,
    onPaletteChange: (ThemePalette) -> Unit,
    onDynamicColorChange: (Boolean) -> Unit,
) {
    Text("Theme", fontWeight = FontWeight.Medium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each chip shows the enum name lowercased with its first letter capitalised, so a name
        // like DARK shows as Dark.
        ThemeMode.entries.forEach { mode ->
            FilterChip(
                selected = mode == themeMode,
                onClick = { onThemeModeChange(mode) },
                label = { Text(mode.name.lowercase().replaceFirstChar(Char::titlecase)) },
            )
        }
    }
    Text("Palette", fontWeight = FontWeight.Medium)
    // The row and its radio button call the same handler, so tapping either the text or the button
    // selects the palette.
    ThemePalette.entries.forEach { p ->
        Row(Modifier.fillMaxWidth().clickable { onPaletteChange(p) }, verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = p == palette, onClick = { onPaletteChange(p) })
            Column {
                Text(p.title)
                Text(p.subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("Dynamic colour", fontWeight = FontWeight.Medium)
            Text(
                "Take the colours from the wallpaper (Android 12 and later).",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Switch(checked = dynamicColor, onCheckedChange = onDynamicColorChange)
    }
}

/**
 * These function objects forward one value to a view model setter. Each setter launches a
 * coroutine, so invoke returns before the value is stored.
 */
internal class ThemeModeChange(private val viewModel: SettingsViewModel) : (ThemeMode) -> Unit {
    override fun invoke(value: ThemeMode) = viewModel.setThemeMode(value)
}

internal class PaletteChange(private val viewModel: SettingsViewModel) : (ThemePalette) -> Unit {
    override fun invoke(value: ThemePalette) = viewModel.setPalette(value)
}

internal class DynamicColorChange(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setDynamicColor(value)
}
