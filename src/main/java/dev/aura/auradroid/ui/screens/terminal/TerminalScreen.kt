/*
 * Shows a running transcript of shell commands above a one-line input that sends the next command.
 * The lines and the running flag come from TerminalViewModel as state flows, while the typed text
 * lives only in this composable. Submitting hands the text to the view model, which returns a job
 * when it accepts the command, and only then is the field emptied. Each appended line then scrolls
 * the list to its end.
 */
package dev.aura.auradroid.ui.screens.terminal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import dev.aura.auradroid.ui.theme.geistMono

/** Fills what it is given, so it serves as a full screen and as the chat's split pane. */
@Composable
fun TerminalScreen(onBack: () -> Unit, viewModel: TerminalViewModel = hiltViewModel()) {
    val lines by viewModel.lines.collectAsState()
    val running by viewModel.running.collectAsState()
    var input by remember { mutableStateOf("") }
    val list = rememberLazyListState()
    // The effect is keyed on the count, so each appended line restarts it and jumps to the newest
    // line. After Clear the list is empty and lastIndex would be -1, so the check skips the
    // scroll.
    LaunchedEffect(lines.size) { if (lines.isNotEmpty()) list.scrollToItem(lines.lastIndex) }
    // run returns null for a blank command or while another command is still running. The text
    // then stays in the field, so typing ls during a long command keeps ls for a later try.
    val submit = { if (viewModel.run(input) != null) input = "" }
    val mono = TextStyle(fontFamily = geistMono, fontSize = 13.sp)

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("Terminal", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            TextButton(onClick = viewModel::clear) { Text("Clear") }
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp), state = list) {
            // Items are keyed by the view model's ids, not by their text, so two identical lines,
            // such as two exit 1 lines, stay separate items.
            items(lines, key = { it.id }) { line ->
                Text(
                    line.text,
                    style = mono,
                    color = if (line.isPrompt) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                )
            }
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                label = { Text("Command") },
                singleLine = true,
                textStyle = mono,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = { submit() }, onDone = { submit() }),
            )
            // Only this button follows the running flag. Go and Done from the keyboard still call
            // submit, and run refuses those calls itself.
            TextButton(onClick = submit, enabled = !running) { Text("Run") }
        }
    }
}
