/*
 * Describes a callable tool: its name, its description, and its parameters as a Gson JsonObject.
 */
package dev.aura.auradroid.data.standalone

import com.google.gson.JsonObject

data class ToolSpec(
    val name: String,
    val description: String,
    val parameters: JsonObject
)
