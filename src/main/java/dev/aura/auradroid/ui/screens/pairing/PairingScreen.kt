package dev.aura.auradroid.ui.screens.pairing

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun PairingScreen(onPaired: () -> Unit, onBack: (() -> Unit)?) {
    Text("Pair")
}
