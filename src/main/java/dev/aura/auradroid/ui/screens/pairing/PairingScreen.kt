/*
 * Collects host, port and pairing code and hands them to PairingViewModel.pair, which reports
 * progress through busy and error flows that the screen reads as Compose state. The three field
 * values live in rememberSaveable, so typed input survives recreation such as rotation, and
 * nothing is sent until Pair is pressed. The screen navigates only through its callbacks: onPaired
 * after the view model has stored the result, and onBack when the caller supplies one.
 */
package dev.aura.auradroid.ui.screens.pairing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import dev.aura.auradroid.data.network.Endpoint

@Composable
fun PairingScreen(onPaired: () -> Unit, onBack: (() -> Unit)?) {
    val viewModel: PairingViewModel = hiltViewModel()
    val busy by viewModel.busy.collectAsState()
    val error by viewModel.error.collectAsState()
    var host by rememberSaveable { mutableStateOf("") }
    // Port is kept as text so the field can hold partial or empty input. It starts as DEFAULT_PORT
    // written out as a string, and the view model does the parsing.
    var port by rememberSaveable { mutableStateOf(Endpoint.DEFAULT_PORT.toString()) }
    var code by rememberSaveable { mutableStateOf("") }
    Column(Modifier.fillMaxSize()) {
        // The title gets 16dp of start padding only when onBack is null, so it does not sit
        // against the screen edge when there is no back button.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = if (onBack == null) 16.dp else 0.dp)) {
            if (onBack != null) TextButton(onClick = onBack) { Text("Back") }
            Text("Pair with a desktop", style = MaterialTheme.typography.titleLarge)
        }
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Start Aura on your computer, then enter its address and the pairing code it shows.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            OutlinedTextField(host, { host = it }, Modifier.fillMaxWidth(), label = { Text("Host") }, singleLine = true)
            OutlinedTextField(
                port, { port = it }, Modifier.fillMaxWidth(), label = { Text("Port") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            OutlinedTextField(code, { code = it }, Modifier.fillMaxWidth(), label = { Text("Pairing code") }, singleLine = true)
            // Shown only while the view model holds a message, set either by its input check or by
            // a failed pairing.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            // Disabling the button while busy keeps a second pair call from starting while one
            // request is still running.
            Button(onClick = { viewModel.pair(host, port, code, onPaired) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                Text(if (busy) "Pairing\u2026" else "Pair")
            }
        }
    }
}
