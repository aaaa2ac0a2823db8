package dev.aura.auradroid.ui.screens.memory

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Called as a full screen (onBack) and as the chat pager's last page (onHamburger). */
@Composable
fun MemoryScreen(onBack: (() -> Unit)? = null, onHamburger: (() -> Unit)? = null) {
    Text("Memory")
}
