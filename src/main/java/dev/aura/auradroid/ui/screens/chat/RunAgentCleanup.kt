/*
 * Used at the end of a local run, and by RemoteSink when the desktop link drops. It works on the
 * buffer, stream-row ref and tool-row map that a RunAgentCollector of the same run filled, so it
 * sees exactly what that collector left open.
 */
package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.repository.ToolPayload

import kotlin.jvm.internal.Ref

/**
 * Finalize a run: flush text, mark any tool rows still tracked as stopped, and
 * reject a confirm that is still pending.
 */
internal class RunAgentCleanup(
    private val toolRows: Map<String, Long>,
    private val model: ChatViewModel,
    private val streamId: Ref.ObjectRef<Long?>,
    private val buffer: StringBuilder
) {
    /**
     * Text left in the buffer is flushed before the tool rows are closed.
     */
    suspend fun run() {
        runAgentFinishText(model, streamId, buffer)
        // Only tool rows still in the map are touched; their content holds the tool name, which
        // the collector stored. Rows that no longer exist are skipped.
        toolRows.values.forEach { rowId ->
            model.repository.getMessage(rowId)?.let { row ->
                model.repository.updateMessage(
                    row.copy(
                        metadata = model.gson.toJson(
                            ToolPayload(
                                row.content,
                                null,
                                "BLOCKED",
                                "stopped"
                            )
                        )
                    )
                )
            }
        }
        // Completing with false makes a waiting askApproval return false, so the agent's tool call
        // is declined.
        model.awaitingApproval?.complete(false)
        model.awaitingApproval = null
        model._localConfirm.value = null
    }
}
