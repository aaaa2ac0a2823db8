package dev.aura.auradroid.data.agent

import dev.aura.auradroid.data.standalone.Chunk
import dev.aura.auradroid.data.standalone.DirectProvider
import dev.aura.auradroid.data.standalone.ToolInvocation
import dev.aura.auradroid.data.standalone.Turn
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Runs one agent turn: model → (optional) tool calls → results → model …, until the model
 * answers in text or the step budget runs out.
 *
 * The loop stops as soon as the model stops asking for tools, caps the number of round trips,
 * and asks the person before running any tool that needs approval.
 */
@Singleton
class AgentLoop @Inject constructor(
    private val provider: DirectProvider,
    private val tools: PhoneTools,
) {

    fun run(
        apiKey: String,
        baseUrl: String,
        model: String,
        system: String,
        history: List<Turn>,
        sessionId: String?,
        maxSteps: Int = DEFAULT_MAX_STEPS,
        approve: suspend (name: String, description: String) -> Boolean,
    ): Flow<AgentEvent> = flow {
        tools.newTurn()
        // A copy, so the caller's history is never changed by the appended turns.
        val conversation = history.toMutableList()
        var step = 0
        while (step < maxSteps) {
            val spoken = StringBuilder()
            var requested: List<ToolInvocation> = emptyList()
            var failure: String? = null

            provider.stream(apiKey, baseUrl, model, system, conversation, tools.specs())
                .collect { chunk ->
                    when (chunk) {
                        is Chunk.Text -> {
                            spoken.append(chunk.text)
                            emit(AgentEvent.Text(chunk.text))
                        }
                        is Chunk.Calls -> requested = chunk.calls
                        is Chunk.Failed -> failure = chunk.message
                        // Nothing to do here; the end of collect marks the end of the reply.
                        Chunk.Done -> Unit
                    }
                }

            // Text chunks already emitted stay emitted; a failure only ends the turn once the
            // stream has finished.
            failure?.let {
                emit(AgentEvent.Failed(it))
                return@flow
            }

            // No tool requests means the model answered and is finished.
            if (requested.isEmpty()) {
                emit(AgentEvent.Done)
                return@flow
            }

            // The assistant turn carrying the calls goes in before any tool result, since each
            // tool turn refers back to one of these call ids. Blank text is stored as null.
            conversation.add(
                Turn("assistant", spoken.toString().ifBlank { null }, toolCalls = requested),
            )

            for (call in requested) {
                val description = tools.describe(call.name, call.arguments)
                emit(AgentEvent.ToolStarted(call.id, call.name, description))
                val started = System.currentTimeMillis()

                val outcome = if (tools.needsApproval(call.name, call.arguments) &&
                    !approve(call.name, description)
                ) {
                    ToolOutcome(
                        output = "The person declined to run this. Do not try it again — carry " +
                            "on without it or ask them what to do instead.",
                        failed = true,
                        summary = "declined",
                    )
                } else {
                    try {
                        tools.run(call.name, call.arguments, sessionId)
                    } catch (e: CancellationException) {
                        // Rethrown so that cancelling the collector stops the loop instead of
                        // being handed to the model as a tool failure.
                        throw e
                    } catch (e: Exception) {
                        // A failing tool doesn't end the turn; the model gets the error as the
                        // tool's result instead.
                        ToolOutcome("Tool failed: ${e.message}", failed = true)
                    }
                }

                emit(AgentEvent.ToolFinished(
                    call.id, call.name, outcome, System.currentTimeMillis() - started))
                // Every requested call gets exactly one result turn, in request order, including
                // declined and failed ones.
                conversation.add(Turn("tool", toolCallId = call.id, content = outcome.output))
            }

            step++
        }

        // Reached only when every step ran tools. With maxSteps of 0 or less the model is never
        // called.
        emit(AgentEvent.Failed(
            "Stopped after $maxSteps steps without finishing. Ask again with a narrower " +
                "request, or say what to do next."))
    }

    private companion object {
        // Each step is one round trip to the model.
        const val DEFAULT_MAX_STEPS = 20
    }
}
