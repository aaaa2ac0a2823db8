/*
 * Renders the settings block that reports the Shizuku state and offers the next step for it.
 * Content reads state.value.shizukuStatus, so Compose redraws the block whenever that state
 * changes. The status picks the dot color, the headline and the explanation, then one follow-up
 * element: nothing, a permission button, a start command or a link row. The viewModel is used only
 * to build the permission action.
 */
package dev.aura.auradroid.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dev.aura.auradroid.ui.theme.geistMono

internal class ShizukuStatusSection(
    private val viewModel: SettingsViewModel,
    private val state: State<SettingsUiState>,
) {
    /**
     * Content is a property holding a composable lambda with a ColumnScope receiver, so callers
     * must invoke it inside a Column; it emits the status row first and the follow-up element
     * below it.
     */
    val Content: @Composable ColumnScope.() -> Unit = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Status dot with label, followed by a description
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The whens used as values here and in both Texts must cover every
                        // ShizukuStatus constant, so adding one stops compilation until each gets
                        // a branch.
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(
                                    when (state.value.shizukuStatus) {
                                        ShizukuStatus.READY -> MaterialTheme.colorScheme.primary
                                        // This case uses a fixed ARGB literal instead of a theme
                                        // color, so it does not follow theme changes.
                                        ShizukuStatus.PERMISSION_NEEDED -> Color(0xFFF59E0B)
                                        ShizukuStatus.NOT_RUNNING -> MaterialTheme.colorScheme.onSurfaceVariant
                                        ShizukuStatus.NOT_INSTALLED -> MaterialTheme.colorScheme.error
                                    }
                                )
                        )
                        Text(
                            text = when (state.value.shizukuStatus) {
                                ShizukuStatus.READY -> "Active (uid 2000 / adb shell)"
                                ShizukuStatus.PERMISSION_NEEDED -> "Permission required"
                                ShizukuStatus.NOT_RUNNING -> "Service not running"
                                ShizukuStatus.NOT_INSTALLED -> "Not installed"
                            },
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    Text(
                        text = when (state.value.shizukuStatus) {
                            ShizukuStatus.READY -> "Commands run with elevated privileges. Allows app management, system settings, dumpsys, and full storage access."
                            ShizukuStatus.PERMISSION_NEEDED -> "Shizuku service is running, but this app needs permission to communicate with it."
                            ShizukuStatus.NOT_RUNNING -> "Shizuku is installed. Start it via Wireless Debugging or computer ADB."
                            ShizukuStatus.NOT_INSTALLED -> "Shizuku is required for elevated shell commands on non-rooted devices."
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            when (state.value.shizukuStatus) {
                // A ready connection needs no further step, so nothing is emitted below the status
                // row.
                ShizukuStatus.READY -> {}
                ShizukuStatus.PERMISSION_NEEDED -> {
                    // remember keyed on viewModel keeps one action object across recompositions,
                    // so the Button receives the same onClick instead of a new one on each redraw;
                    // it is passed directly as onClick, so it is callable with no arguments.
                    val onRequest = remember(viewModel) { RequestShizukuPermissionAction(viewModel) }
                    Button(
                        onClick = onRequest,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Grant Permission") }
                }
                ShizukuStatus.NOT_RUNNING -> {
                    // The newline puts the label and the command on separate lines, and the
                    // monospace font sets the command apart as text to type.
                    Text(
                        text = "Start command:\nadb shell sh /sdcard/Android/data/moe.shizuku.privileged.api/start.sh",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontFamily = geistMono,
                    )
                }
                ShizukuStatus.NOT_INSTALLED -> {
                    // LinkRow takes a label, a short display text and the full address as three
                    // positional strings.
                    LinkRow(
                        "Get Shizuku",
                        "shizuku.rikka.app",
                        "https://shizuku.rikka.app",
                    )
                }
            }
        }
}
