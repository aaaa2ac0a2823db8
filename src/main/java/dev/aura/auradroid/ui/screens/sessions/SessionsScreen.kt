package dev.aura.auradroid.ui.screens.sessions

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun SessionsScreen(onHamburger: () -> Unit, onSelectSession: (String) -> Unit) {
    Text("Sessions")
}
