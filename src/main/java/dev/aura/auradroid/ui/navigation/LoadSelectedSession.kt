/*
 * Loads a session id from the entry's saved state into the chat view model, then clears that saved
 * key; a null id returns early and does neither.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import dev.aura.auradroid.ui.screens.chat.ChatViewModel

suspend fun loadSelectedSession(
    selectedSessionIdState: State<String?>,
    chatViewModel: ChatViewModel,
    entry: NavBackStackEntry,
) {
    val selectedSessionId = selectedSessionIdState.value ?: return
    chatViewModel.loadSession(selectedSessionId)
    entry.savedStateHandle[Routes.SELECTED_SESSION] = null
}
