/*
 * Turns one run's AgentEvents into stored rows. Text chunks build up in a buffer written to a
 * single streaming assistant row, each tool call gets its own TOOL row, and a failure adds a
 * SYSTEM row. All state it keeps is in the buffer, refs and map passed in, which the run's
 * RunAgentCleanup also holds. The same class serves local runs and, through RemoteSink, the
 * desktop's replies.
 */
package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.agent.AgentEvent
import dev.aura.auradroid.data.model.MessageRole
import dev.aura.auradroid.data.repository.ToolPayload

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/** Collects the events of one agent run into the message store and the thinking state. */
internal class RunAgentCollector(
    private val model: ChatViewModel,
    private val buffer: StringBuilder,
    private val streamId: Ref.ObjectRef<Long?>,
    private val sessionId: String,
    private val lastFlush: Ref.LongRef,
    private val toolRows: MutableMap<String, Long>
) : FlowCollector<AgentEvent> {
    /**
     * Called once per event, in flow order, from the run's coroutine.
     */
    override suspend fun emit(value: AgentEvent) {
        when (value) {
            is AgentEvent.Text -> {
                // The first text means the model is answering, so the thinking state is cleared.
                model._thinkingLocal.value = false
                buffer.append(value.text)
                val id = streamId.element
                // The first chunk creates the streaming row holding the whole buffer so far; later
                // chunks update that row.
                if (id == null) {
                    streamId.element = model.repository.addMessage(
                        sessionId,
                        MessageRole.ASSISTANT,
                        buffer.toString(),
                        isStreaming = true
                    ).id
                    // Starting the throttle clock here delays the next write by at least 100 ms.
                    lastFlush.element = System.currentTimeMillis()
                } else {
                    // Throttle streaming writes to at most one every 100 ms.
                    val now = System.currentTimeMillis()
                    // Example: chunks at 40 ms and then 120 ms after the last write. The first
                    // only grows the buffer, and the second writes everything. Skipped text stays
                    // in the buffer for runAgentFinishText at the next tool start, Done, Failed or
                    // cleanup.
                    if (now - lastFlush.element >= 100) {
                        lastFlush.element = now
                        model.repository.updateStreamingMessage(id, buffer.toString(), true)
                    }
                }
            }

            is AgentEvent.ToolStarted -> {
                // The text so far goes to runAgentFinishText before the tool row is added, so the
                // text row comes first.
                runAgentFinishText(model, streamId, buffer)
                // Thinking shows again while the tool runs.
                model._thinkingLocal.value = true
                val json = model.gson.toJson(ToolPayload(value.name, value.label, "RUNNING"))
                val row = model.repository.addMessage(
                    sessionId,
                    MessageRole.TOOL,
                    value.name,
                    toolCalls = json
                )
                // Keyed by the event's tool call id, the id ToolFinished carries back.
                toolRows[value.id] = row.id
            }

            is AgentEvent.ToolFinished -> {
                // An unknown or already finished id is ignored; removing it means cleanup will not
                // mark it stopped.
                val rowId = toolRows.remove(value.id) ?: return
                val row = model.repository.getMessage(rowId) ?: return
                // A failed outcome is stored as BLOCKED, otherwise COMPLETED, with the summary and
                // the duration.
                model.repository.updateMessage(
                    row.copy(
                        metadata = model.gson.toJson(
                            ToolPayload(
                                value.name,
                                null,
                                if (value.outcome.failed) "BLOCKED" else "COMPLETED",
                                value.outcome.summary,
                                value.ms
                            )
                        )
                    )
                )
            }

            is AgentEvent.Failed -> {
                model._thinkingLocal.value = false
                runAgentFinishText(model, streamId, buffer)
                // The error text is stored both as the row's content and as its errorMessage.
                model.repository.addMessage(
                    sessionId,
                    MessageRole.SYSTEM,
                    value.message,
                    errorMessage = value.message
                )
            }

            // Only flushes; the per-reply state is reset by the caller.
            AgentEvent.Done -> {
                model._thinkingLocal.value = false
                runAgentFinishText(model, streamId, buffer)
            }
        }
    }
}
