package dev.aura.auradroid.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector

// Mirror live dictation into the composer while dictating.
internal class DictationTextCollector(private val model: ChatViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Text arriving once dictating is false leaves the composer untouched.
        if (model._dictating.value) model._inputText.value = value
    }
}
