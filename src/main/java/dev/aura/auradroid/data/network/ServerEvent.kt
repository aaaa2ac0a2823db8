package dev.aura.auradroid.data.network

import com.google.gson.JsonObject

/** What the desktop sends while it answers a chat message. */
sealed interface ServerEvent {
    data class Thinking(val on: Boolean) : ServerEvent
    data class Text(val text: String) : ServerEvent
    data class ToolStarted(val id: String, val name: String, val label: String) : ServerEvent
    data class ToolFinished(val id: String, val name: String, val ok: Boolean, val summary: String, val ms: Long) : ServerEvent
    data class Confirm(val id: String, val tool: String, val description: String) : ServerEvent
    data object Done : ServerEvent
    data class Error(val message: String) : ServerEvent

    companion object {
        /** Null for a frame of an unknown type. */
        fun parse(o: JsonObject): ServerEvent? {
            fun s(k: String) = o.get(k)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            return when (s("type")) {
                "thinking" -> Thinking(o.get("on")?.asBoolean ?: false)
                "text" -> Text(s("text"))
                "tool_start" -> ToolStarted(s("id"), s("name"), s("label"))
                "tool_end" -> ToolFinished(s("id"), s("name"), o.get("ok")?.asBoolean ?: false, s("summary"), o.get("ms")?.asLong ?: 0L)
                "confirm" -> Confirm(s("id"), s("tool"), s("description"))
                "done" -> Done
                "error" -> Error(s("message"))
                else -> null
            }
        }
    }
}
