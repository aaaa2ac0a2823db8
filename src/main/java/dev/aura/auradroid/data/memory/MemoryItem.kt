/*
 * Immutable pair of a category tag and its text, compared by value.
 */
package dev.aura.auradroid.data.memory

data class MemoryItem(val tag: String, val text: String)
