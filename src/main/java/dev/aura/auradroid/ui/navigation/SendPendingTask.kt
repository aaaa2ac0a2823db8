/*
 * Sends the pending task text from the entry's saved state to the chat, then clears that saved
 * key; a null value returns early and sends nothing.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import dev.aura.auradroid.ui.screens.chat.ChatViewModel

suspend fun sendPendingTask(
    pendingTaskState: State<String?>,
    chatViewModel: ChatViewModel,
    entry: NavBackStackEntry,
) {
    val task = pendingTaskState.value ?: return
    chatViewModel.sendTaskText(task)
    entry.savedStateHandle[Routes.PENDING_TASK] = null
}
