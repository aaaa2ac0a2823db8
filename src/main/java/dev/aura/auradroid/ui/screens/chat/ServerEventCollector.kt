/*
 * Hands each server event to the view model's sink, together with the id of the current session.
 */
package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.network.ServerEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ServerEventCollector(private val model: ChatViewModel) : FlowCollector<ServerEvent> {
    override suspend fun emit(value: ServerEvent) {
        // Events that arrive while no session is current are dropped, not queued.
        val sid = model._currentSession.value?.id ?: return
        model.sink.handle(sid, value)
    }
}
