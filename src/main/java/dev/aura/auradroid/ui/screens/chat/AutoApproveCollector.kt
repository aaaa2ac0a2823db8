/*
 * Collects Boolean values and writes each one, as it arrives, into the view model's
 * auto-approve-all state.
 */
package dev.aura.auradroid.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector

internal class AutoApproveCollector(private val model: ChatViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) { model._autoApproveAll.value = value }
}
