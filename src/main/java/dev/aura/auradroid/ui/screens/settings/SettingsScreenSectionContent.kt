/*
 * Renders the standalone-mode part of a settings screen as a callable object: a labelled switch
 * row, then a read-only summary with an Edit button while standalone is on. It reads everything
 * from the shared State, and either sets the shared editingStandalone flag or calls the view model
 * to turn standalone off.
 */
package dev.aura.auradroid.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import dev.aura.auradroid.data.standalone.ModelFactory

class SettingsScreenSectionContent(
    private val viewModel: SettingsViewModel,
    private val state: State<SettingsUiState>,
    private val editingStandalone: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the text column all leftover width, which keeps the switch pinned to
            // the row's end.
            Column(modifier = Modifier.weight(1.0f)) {
                Text("Run without a desktop", fontWeight = FontWeight.Medium)
                Text(
                    "Talk to a model directly from this phone. Needs an API key, which is stored encrypted on the device.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Switching on opens the editor; switching off disables standalone mode right away.
            Switch(
                checked = state.value.standalone,
                onCheckedChange = { on ->
                    if (on) {
                        // This only raises the editor flag and leaves the state unchanged, so the
                        // switch stays unchecked until the state itself reports standalone as on.
                        editingStandalone.value = true
                    } else {
                        viewModel.disableStandalone()
                    }
                }
            )
        }
        if (state.value.standalone) {
            // The provider is inferred from the base URL; a null result is shown as "Custom".
            val provider = ModelFactory.detectProvider(state.value.baseUrl)
            InfoRow("Provider", provider?.name ?: "Custom")
            // A blank model or endpoint is shown as an em dash.
            InfoRow("Model", if (state.value.standaloneModel.isBlank()) "\u2014" else state.value.standaloneModel)
            InfoRow("Endpoint", if (state.value.baseUrl.isNotBlank()) state.value.baseUrl else "\u2014")
            // Only whether a key exists is shown, never the key itself.
            InfoRow("API key", if (state.value.hasApiKey) "stored on device" else "none")
            TextButton(onClick = { editingStandalone.value = true }) {
                Text("Edit")
            }
        }
    }
}
