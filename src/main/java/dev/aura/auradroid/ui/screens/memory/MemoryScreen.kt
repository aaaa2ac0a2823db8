package dev.aura.auradroid.ui.screens.memory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import dev.aura.auradroid.R
import dev.aura.auradroid.data.model.Memory
import dev.aura.auradroid.ui.components.ConfirmDeleteDialog
import dev.aura.auradroid.ui.theme.geistMono

/** Called as a full screen (onBack) and as the chat pager's last page (onHamburger). */
@Composable
fun MemoryScreen(onBack: (() -> Unit)? = null, onHamburger: (() -> Unit)? = null) {
    val viewModel: MemoryViewModel = hiltViewModel()
    val memories by viewModel.memories.collectAsState()
    var text by remember { mutableStateOf("") }
    var tag by remember { mutableStateOf("") }
    var deleting by remember { mutableStateOf<Memory?>(null) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            onBack?.let { TextButton(onClick = it) { Text("Back") } }
            onHamburger?.let { TextButton(onClick = it) { Text("☰") } }
            Text("Memory", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            Text("${memories.size} facts", Modifier.padding(end = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { Text("Fact") })
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(tag, { tag = it }, Modifier.weight(1f), label = { Text("Tag") }, singleLine = true)
                Button(onClick = { viewModel.add(text, tag); text = ""; tag = "" }, enabled = text.isNotBlank()) { Text("Add") }
            }
        }
        LazyColumn {
            items(memories, key = { it.id }) { memory ->
                Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f).padding(vertical = 6.dp)) {
                        Text(memory.tag, style = MaterialTheme.typography.labelSmall, fontFamily = geistMono, color = MaterialTheme.colorScheme.primary)
                        Text(memory.text, style = MaterialTheme.typography.bodyMedium)
                    }
                    TextButton(onClick = { deleting = memory }) { Text(stringResource(R.string.delete)) }
                }
                HorizontalDivider()
            }
        }
    }
    deleting?.let { memory ->
        ConfirmDeleteDialog(
            title = memory.tag,
            onConfirm = { viewModel.delete(memory.id); deleting = null },
            onDismiss = { deleting = null },
        )
    }
}
