/*
 * Immutable value holding one tool call's id, name and arguments string.
 */
package dev.aura.auradroid.data.standalone

data class ToolInvocation(
    val id: String,
    val name: String,
    val arguments: String
)
