package dev.aura.auradroid.ui.screens.local

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun LocalChatScreen(onHamburger: () -> Unit) {
    Text("Local")
}
