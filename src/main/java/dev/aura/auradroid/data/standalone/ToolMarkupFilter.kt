package dev.aura.auradroid.data.standalone

/**
 * Hides leaked DSML tool-call markup from streamed assistant text, e.g.:
 *
 *   `<｜DSML｜tool_calls><｜DSML｜invoke name="Read"><｜DSML｜parameter name="file_path">...</invoke>`
 *
 * Once the marker appears, it and everything after it are dropped. Tokens
 * split across chunks are held back until they can be classified.
 */
class ToolMarkupFilter {
    private var suppressed = false
    private val buffer = StringBuilder()

    fun feed(text: String): String {
        // Suppression is permanent, so every later chunk is dropped. Use a new instance for each
        // stream.
        if (suppressed) return ""
        buffer.append(text)
        val s = buffer.toString()
        val marker = MARKER.find(s)
        if (marker != null) {
            suppressed = true
            buffer.clear()
            // Only the text before the marker is emitted. The marker and anything after it in this
            // chunk are discarded.
            return s.substring(0, marker.range.first)
        }
        // Hold back an unclosed tag that could still grow into the marker.
        val lt = s.lastIndexOf('<')
        // Only the last '<' is checked. Example: "Hi <｜DS" emits "Hi " and keeps "<｜DS". "a<b"
        // emits everything.
        val keepFrom = if (lt >= 0 && PARTIAL.matches(s.substring(lt))) lt else s.length
        buffer.setLength(0)
        buffer.append(s, keepFrom, s.length)
        return s.substring(0, keepFrom)
    }

    /** Call at end of stream. */
    fun flush(): String {
        // If the stream ends while a held prefix never became the marker, that prefix is returned
        // as ordinary text.
        if (suppressed) return ""
        val rest = buffer.toString()
        buffer.clear()
        return rest
    }

    private companion object {
        // Accepts both the fullwidth bar and the ASCII bar.
        val MARKER = Regex("""<\s*[|｜]\s*DSML""")
        /**
         * Also matches a lone "<", so a trailing "<" is held back until the next chunk or until
         * flush.
         */
        val PARTIAL = Regex("""<\s*[|｜]?\s*D?S?M?""")
    }
}
