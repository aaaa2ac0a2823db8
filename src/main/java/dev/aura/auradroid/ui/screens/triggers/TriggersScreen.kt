package dev.aura.auradroid.ui.screens.triggers

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun TriggersScreen(onBack: () -> Unit) {
    Text("Triggers")
}
