/*
 * Turns each emitted memory list into pinned bubbles and replaces the view model's pinned state
 * with them.
 */
package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.model.Memory
import kotlinx.coroutines.flow.FlowCollector

internal class PinnedCollector(private val model: ChatViewModel) : FlowCollector<List<Memory>> {
    override suspend fun emit(value: List<Memory>) {
        // Keeps only memories tagged exactly "pinned", strips the fixed label prefix and caps each
        // text at 360 characters; an empty match clears the pins.
        model._pinned.value = value
            .filter { it.tag == "pinned" }
            .map { PinnedBubble(it.id, it.text.removePrefix("Pinned chat item: ").take(360)) }
    }
}
