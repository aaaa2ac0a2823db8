/*
 * Wraps a ChatViewModel as a suspend function value, so each call with a tool name and description
 * goes straight to its askApproval method.
 */
package dev.aura.auradroid.ui.screens.chat

internal class AskApprovalRef(private val receiver: ChatViewModel) : suspend (String, String) -> Boolean {
    override suspend fun invoke(toolName: String, desc: String): Boolean {
        return receiver.askApproval(toolName, desc)
    }
}
