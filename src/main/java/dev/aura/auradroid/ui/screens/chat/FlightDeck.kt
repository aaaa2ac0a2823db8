/*
 * Draws a collapsible telemetry panel for the chat screen from values the caller passes in, and
 * keeps only one piece of state of its own: whether it is expanded. Tapping the header row flips
 * that flag. When the flag is set, the panel composes a block of label/value cells, a
 * context-usage bar, the CPU and RAM graphs, and a cost line. The split button does not change any
 * local state; it only forwards the tap to onToggleSplit. Null inputs are drawn as dash
 * placeholders rather than hidden.
 */
package dev.aura.auradroid.ui.screens.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.aura.auradroid.data.repository.ContextSnapshot
import dev.aura.auradroid.ui.theme.geistMono

/**
 * Collapsible telemetry strip above the terminal.
 *
 * Collapsed: one live line (run state · model · speed · link · ctx %).
 * Expanded: backend, link health, mode, active project, messages, turns,
 * speed, context bar, app CPU / phone RAM history graphs, cost. The graphs
 * run only while expanded.
 */
@Composable
fun FlightDeck(
    model: String?,
    backend: String,
    link: String,
    linkOk: Boolean,
    project: String?,
    mode: String,
    thinking: Boolean,
    health: ContextSnapshot?,
    speed: Float? = null,
    messageCount: Int,
    split: Boolean,
    onToggleSplit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Plain remember, so the expanded flag resets to collapsed whenever this composable leaves the
    // composition or the activity is recreated.
    var open by remember { mutableStateOf(false) }
    val mono = geistMono
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    val ok = MaterialTheme.colorScheme.primary
    val warn = MaterialTheme.colorScheme.error

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.25f),
        border = BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
        ),
    ) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
            // ── Collapsed line (always visible) ──
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { open = !open },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The status dot uses the tertiary color while thinking and the primary color when
                // idle, so the state reads at a glance.
                Text(
                    if (thinking) "● RUN" else "● IDLE",
                    color = if (thinking) MaterialTheme.colorScheme.tertiary else ok,
                    fontSize = 11.sp,
                    fontFamily = mono,
                )
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the model name whatever width is left after the fixed-size
                // items on the right, so a long name is cut off with an ellipsis instead of
                // pushing them out.
                Text(
                    model ?: "model —",
                    modifier = Modifier.weight(1f),
                    fontSize = 11.sp,
                    fontFamily = mono,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Tokens per second + link + ctx%.
                val spd = if (speed != null) String.format("%.0f t/s · ", speed) else ""
                // The default locale does the formatting and %.0f rounds, so usagePercent 42.6
                // becomes " · ctx 43%", and speed 12.34 becomes "12 t/s · ".
                val ctxTail = if (health != null)
                    " · ctx ${"%.0f".format(health.usagePercent)}%" else ""
                // linkOk colors this whole tail, including the speed and context parts, not just
                // the link text.
                Text(
                    spd + link + ctxTail,
                    color = if (linkOk) ok else warn,
                    fontSize = 10.sp,
                    fontFamily = mono,
                )
                // Split-view toggle.
                TextButton(
                    onClick = onToggleSplit,
                    modifier = Modifier.height(24.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                ) {
                    // The label names the layout the button switches to, not the one currently
                    // shown.
                    Text(
                        if (split) "SINGLE" else "SPLIT",
                        fontSize = 10.sp,
                        fontFamily = mono,
                    )
                }
                Text(
                    if (open) "▴" else "▾",
                    color = dim,
                    fontSize = 12.sp,
                    fontFamily = mono,
                )
            }

            // Everything below is composed only while the panel is expanded, so none of it exists
            // in the collapsed state.
            if (open) {
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top) {
                    Cell("BACKEND", backend, mono)
                    Cell("LINK", link, mono, if (linkOk) ok else warn)
                    Cell("MODE", mode, mono)
                }
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top) {
                    // Missing project or turn data shows "—"; the message count is always present
                    // because it is a non-null Int.
                    Cell("PROJECT", project ?: "—", mono)
                    Cell("MSGS", "$messageCount", mono)
                    Cell("TURNS", health?.turnCount?.toString() ?: "—", mono)
                    // This uses one decimal where the header uses none, so 12.34 shows here as
                    // "12.3 t/s".
                    Cell("SPEED", if (speed != null) String.format("%.1f t/s", speed) else "—", mono)
                }

                // Context window bar
                Spacer(Modifier.height(6.dp))
                // Maps a 0–100 percentage onto the 0–1 progress range and clamps it, so 130% fills
                // the bar completely and -5% leaves it empty; it stays null when health is null.
                val pct = health?.usagePercent?.let { (it / 100.0).coerceIn(0.0, 1.0).toFloat() }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("CTX", color = dim, fontSize = 9.sp, fontFamily = mono)
                    Spacer(Modifier.width(8.dp))
                    // The bar turns to the error color only above 0.8, so exactly 80% still draws
                    // in the primary color; a null pct draws an empty bar.
                    LinearProgressIndicator(
                        progress = { pct ?: 0f },
                        modifier = Modifier
                            .weight(1f)
                            .height(5.dp),
                        color = if ((pct ?: 0f) > 0.8f) warn else ok,
                        trackColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f),
                    )
                    Spacer(Modifier.width(8.dp))
                    // For example, 1500 estimated tokens in an 8000 window at 18.75% shows as
                    // "1500/8000 · 19%".
                    Text(
                        health?.let { "${it.estimatedTokens}/${it.contextWindow} · ${"%.0f".format(it.usagePercent)}%" } ?: "—",
                        fontSize = 10.sp, fontFamily = mono,
                    )
                }

                // CPU/RAM sparklines — only when expanded
                Spacer(Modifier.height(6.dp))
                // The call sits inside the open branch, so the argument is always true here.
                // Collapsing the panel removes this call from composition and drops any state it
                // remembered.
                val (cpu, ram) = rememberSysHistory(open)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top) {
                    SysGraph("CPU · this app", cpu, MaterialTheme.colorScheme.tertiary,
                        Modifier.weight(1f))
                    // Both graphs use weight(1f), so they split the row width evenly.
                    SysGraph("RAM · phone", ram, ok, Modifier.weight(1f))
                }

                Spacer(Modifier.height(2.dp))
                // Cost is shown to four decimals with a dollar sign, so 0.01234 becomes "$0.0123".
                Text(
                    "COST " + (health?.let { "$" + "%.4f".format(it.totalCostUsd) } ?: "—"),
                    color = dim, fontSize = 10.sp, fontFamily = mono,
                )
            }
        }
    }
}

/**
 * Stacks a small dimmed label above a one-line value. The default Color.Unspecified lets the value
 * take the surrounding content color unless the caller passes a status color, as LINK does.
 */
@Composable
private fun Cell(label: String, value: String, mono: FontFamily,
    color: Color = Color.Unspecified) {
    Column {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 9.sp,
            fontFamily = mono)
        Text(value, color = color, fontSize = 11.sp, fontFamily = mono, maxLines = 1)
    }
}
