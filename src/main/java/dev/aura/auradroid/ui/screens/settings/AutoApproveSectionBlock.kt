/*
 * Draws the approve-all setting: a labelled switch bound to autoApproveAll in the shared settings
 * state, with a note beneath it. The switch is controlled, so toggling it calls
 * AutoApproveAllChange, which hands the value to setAutoApproveAll. The switch shows the new
 * position only after the state updates.
 */
package dev.aura.auradroid.ui.screens.settings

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

internal class AutoApproveSectionBlock(
    private val viewModel: SettingsViewModel,
    private val stateDelegate: State<SettingsUiState>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text column all leftover width, so long text wraps and the
            // switch stays at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text("Approve all actions", fontWeight = FontWeight.Medium)
                Text(
                    "Let Aura run every tool without asking. Off means it asks before each action, as usual.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Reading the state value here makes the switch recompose whenever autoApproveAll
            // changes.
            val autoApproveAll = stateDelegate.value.autoApproveAll
            Switch(
                checked = autoApproveAll,
                onCheckedChange = remember(viewModel) { AutoApproveAllChange(viewModel) },
            )
        }
        // Placed outside the Row, so it spans the column's width below the switch.
        Text(
            "All actions require approval unless this is on. It changes the default in every conversation.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
