/*
 * Lets the user build a trigger rule and manage the saved ones. A form at the top of a scrolling
 * list holds the label, prompt and kind in local state. The kind chooses between an interval field
 * for time rules and package and keyword fields for notification rules. Add builds a TriggerRule
 * and hands it to TriggersViewModel. Each saved rule below gets a switch, a run-now button and a
 * delete button, all wired to the same view model.
 */
package dev.aura.auradroid.ui.screens.triggers

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import dev.aura.auradroid.data.trigger.TriggerRule

@Composable
fun TriggersScreen(onBack: () -> Unit, viewModel: TriggersViewModel = hiltViewModel()) {
    val rules by viewModel.rules.collectAsState()
    val context = LocalContext.current
    // The result is ignored; the launcher is used only to ask for the notification permission
    // after a rule is added.
    val askNotify = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    var label by remember { mutableStateOf("") }
    var prompt by remember { mutableStateOf("") }
    var time by remember { mutableStateOf(true) }
    // The interval is kept as text so the field can be empty while typing; it is parsed only when
    // Add is pressed.
    var interval by remember { mutableStateOf(TriggerRule.DEFAULT_INTERVAL_MINUTES.toString()) }
    var pkg by remember { mutableStateOf("") }
    var keyword by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("Triggers", style = MaterialTheme.typography.titleMedium)
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The form is the first list item, so it scrolls away with the rules instead of taking
            // fixed space.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("New trigger", fontWeight = FontWeight.Medium)
                    OutlinedTextField(label, { label = it }, Modifier.fillMaxWidth(), label = { Text("Label") }, singleLine = true)
                    OutlinedTextField(prompt, { prompt = it }, Modifier.fillMaxWidth(), label = { Text("Prompt") })
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(selected = time, onClick = { time = true }, label = { Text("Time") })
                        FilterChip(selected = !time, onClick = { time = false }, label = { Text("Notification") })
                    }
                    if (time) {
                        // Non-digits are dropped as they are typed, so pasting 1h30 leaves 130,
                        // and no sign or decimal point can get in.
                        OutlinedTextField(
                            interval, { interval = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(),
                            label = { Text("Every (minutes)") }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        )
                    } else {
                        // A blank package or keyword means any app or any text, as describe shows.
                        OutlinedTextField(pkg, { pkg = it }, Modifier.fillMaxWidth(), label = { Text("App package (optional)") }, singleLine = true)
                        OutlinedTextField(keyword, { keyword = it }, Modifier.fillMaxWidth(), label = { Text("Keyword (optional)") }, singleLine = true)
                        // Opens the system page for notification access; this screen does not
                        // check whether access was granted.
                        TextButton(onClick = { context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) }) {
                            Text("Notification access")
                        }
                    }
                    // The button is enabled only when both label and prompt have non-blank text.
                    // On click, an empty interval, or one too long for a Long such as twenty
                    // nines, falls back to DEFAULT_INTERVAL_MINUTES. A time rule gets an empty
                    // package and keyword even if some were typed while Notification was selected.
                    // On Android 13 and later the click then asks for POST_NOTIFICATIONS. Only
                    // label and prompt are cleared afterwards, so the kind, interval, package and
                    // keyword carry over to the next rule.
                    Button(
                        enabled = label.isNotBlank() && prompt.isNotBlank(),
                        onClick = {
                            viewModel.add(
                                TriggerRule(
                                    label = label.trim(),
                                    prompt = prompt.trim(),
                                    kind = if (time) TriggerRule.Kind.TIME else TriggerRule.Kind.NOTIFICATION,
                                    intervalMinutes = interval.toLongOrNull() ?: TriggerRule.DEFAULT_INTERVAL_MINUTES,
                                    sourcePackage = if (time) "" else pkg.trim(),
                                    keyword = if (time) "" else keyword.trim(),
                                )
                            )
                            if (Build.VERSION.SDK_INT >= 33) askNotify.launch(Manifest.permission.POST_NOTIFICATIONS)
                            label = ""
                            prompt = ""
                        },
                    ) { Text("Add") }
                    HorizontalDivider(Modifier.padding(top = 8.dp))
                }
            }
            // Rows are keyed by rule id, so each row keeps its identity when rules are added or
            // removed above it.
            items(rules, key = { it.id }) { rule ->
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(rule.label, fontWeight = FontWeight.Medium)
                            Text(
                                describe(rule),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The switch shows rule.enabled from the flow. Flipping it goes through
                        // toggle, and the switch changes once the view model publishes the changed
                        // rule.
                        Switch(checked = rule.enabled, onCheckedChange = { viewModel.toggle(rule) })
                    }
                    Row {
                        // Run now is offered only for an enabled rule, while Delete is always
                        // available.
                        TextButton(onClick = { viewModel.runNow(rule) }, enabled = rule.enabled) { Text("Run now") }
                        TextButton(onClick = { viewModel.delete(rule) }) { Text("Delete") }
                    }
                }
            }
        }
    }
}

/**
 * Gives one summary line per rule. For example, a time rule reads Time · every 15 min. A
 * notification rule with a keyword but no package reads Notification · any app · "payment", and a
 * blank keyword reads any text.
 */
private fun describe(rule: TriggerRule): String =
    if (rule.isTime) "Time · every ${rule.intervalMinutes} min"
    else "Notification · ${rule.sourcePackage.ifBlank { "any app" }} · " +
        if (rule.keyword.isBlank()) "any text" else "\"${rule.keyword}\""
