/*
 * Draws the sandbox-out settings row when called with a section's column scope. The text column
 * takes the width left over beside the switch. The switch's checked value is read from the shared
 * UI state, so it follows whatever the view model publishes. Its change handler is built from that
 * same view model.
 */
package dev.aura.auradroid.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * Content of the sandbox-out settings section: a title, a description and a switch bound to
 * [SettingsUiState.sandboxOut].
 */
internal class SandboxSectionContent(
    private val viewModel: SettingsViewModel,
    private val state: State<SettingsUiState>,
) {
        @Composable
        operator fun invoke(
            section: ColumnScope,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives this column all the width the switch leaves free, so a long
                // description wraps instead of pushing the switch off screen.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Sandbox out",
                        fontWeight = FontWeight.Medium,
                    )
                    Text(
                        text = "Let Aura reach beyond the app sandbox on request: read/write " +
                            "files elsewhere on the phone and move anywhere the device user can. " +
                            "Sensitive app data stays off-limits.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Reading state.value here means this composable recomposes whenever the settings
                // state changes.
                Switch(
                    checked = state.value.sandboxOut,
                    onCheckedChange =
                        remember(viewModel) {
                            SandboxOutChange(viewModel)
                        },
                )
            }
        }
    }
