package dev.aura.auradroid.data.agent

/**
 * Result of a tool call.
 *
 * [summary] defaults to the first line (≤ 80 chars) of [output].
 */
data class ToolOutcome(
    val output: String,
    val failed: Boolean = false,
    val summary: String = output.lineSequence().firstOrNull().orEmpty().take(80),
)
