/*
 * Watches connection states and tells the view model's sink it disconnected whenever the state is
 * Reconnecting or Failed; every other state is ignored.
 */
package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.network.ConnState
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(private val model: ChatViewModel) : FlowCollector<ConnState> {
    override suspend fun emit(value: ConnState) {
        if (value is ConnState.Reconnecting || value is ConnState.Failed) model.sink.onDisconnected()
    }
}
