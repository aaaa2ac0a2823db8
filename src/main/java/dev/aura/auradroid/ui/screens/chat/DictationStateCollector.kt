/*
 * Reacts to listen-state changes by ending dictation, and on an error also shows its message as a
 * notice and releases push-to-talk.
 */
package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.audio.ListenState
import kotlinx.coroutines.flow.FlowCollector

internal class DictationStateCollector(private val model: ChatViewModel) : FlowCollector<ListenState> {
    override suspend fun emit(value: ListenState) {
        // While push-to-talk is held, leaving Listening keeps dictation on; an Error still ends it
        // below, whatever the hold.
        if (value !is ListenState.Listening && !model.holdingToTalk) model._dictating.value = false
        if (value is ListenState.Error) {
            model._notice.value = value.message
            model.holdingToTalk = false
            model._dictating.value = false
        }
    }
}
