/*
 * Answers remote confirmation requests on its own: when one arrives while auto-approve is in
 * effect, it sends an approval over the socket and then clears the pending confirm.
 */
package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.repository.PendingConfirm
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteApprovalCollector(private val model: ChatViewModel) : FlowCollector<PendingConfirm?> {
    override suspend fun emit(value: PendingConfirm?) {
        // A null value means nothing is pending, so it is skipped.
        if (value != null && model.effectivelyAutoApprove()) {
            model.socket.sendConfirm(value.id, true)
            model.sink.clearPendingConfirm()
        }
    }
}
