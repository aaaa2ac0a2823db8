/*
 * One terminal line, holding an id, its text and whether it is a prompt.
 */
package dev.aura.auradroid.ui.screens.terminal

data class Line(val id: Long, val text: String, val isPrompt: Boolean)
