package dev.aura.auradroid.data.repository

import dev.aura.auradroid.data.model.Message
import dev.aura.auradroid.data.model.MessageRole

/** How full the model's context window is with a session's text. */
data class ContextSnapshot(
    val estimatedTokens: Int,
    val contextWindow: Int,
    val usagePercent: Double,
    val turnCount: Int,
    val totalCostUsd: Double,
) {
    companion object {
        const val DEFAULT_WINDOW = 128_000

        /** About four characters a token; a turn is one user message. */
        fun of(messages: List<Message>, contextWindow: Int = DEFAULT_WINDOW, costUsd: Double = 0.0): ContextSnapshot {
            val tokens = messages.sumOf { it.content.length } / 4
            return ContextSnapshot(
                estimatedTokens = tokens,
                contextWindow = contextWindow,
                usagePercent = tokens * 100.0 / contextWindow,
                turnCount = messages.count { it.role == MessageRole.USER },
                totalCostUsd = costUsd,
            )
        }
    }
}
