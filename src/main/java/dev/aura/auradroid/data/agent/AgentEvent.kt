package dev.aura.auradroid.data.agent

/**
 * What the agent loop emits while a turn runs.
 */
sealed interface AgentEvent {
    /** The model started calling a tool. */
    data class ToolStarted(val id: String, val name: String, val label: String) : AgentEvent

    /** A tool finished with the given [outcome] after [ms] milliseconds. */
    data class ToolFinished(
        val id: String,
        val name: String,
        val outcome: ToolOutcome,
        val ms: Long,
    ) : AgentEvent

    /** Assistant text. */
    data class Text(val text: String) : AgentEvent

    /** The turn is complete. */
    data object Done : AgentEvent

    /** A turn-level error. */
    data class Failed(val message: String) : AgentEvent
}
