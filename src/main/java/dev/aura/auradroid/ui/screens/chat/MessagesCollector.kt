/*
 * Maps each emitted message list to display items in the same order and replaces the view model's
 * message state with the result.
 */
package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.model.Message
import kotlinx.coroutines.flow.FlowCollector

internal class MessagesCollector(private val model: ChatViewModel) : FlowCollector<List<Message>> {
    override suspend fun emit(value: List<Message>) {
        model._messages.value = value.map(Message::toMessageItem)
    }
}
