package dev.aura.auradroid.ui.screens.terminal

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun TerminalScreen(onBack: () -> Unit) {
    Text("Terminal")
}
