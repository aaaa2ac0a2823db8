/*
 * Emits one null value into the given flow collector and suspends until it has been collected.
 */
package dev.aura.auradroid.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun resumeAgentEmit(emitter: FlowCollector<Any?>) {
    emitter.emit(null) // resume
}
