package dev.aura.auradroid.data.standalone

sealed interface Chunk {
    data class Text(val text: String) : Chunk
    /** Tool calls the model wants to make. */
    data class Calls(val calls: List<ToolInvocation>) : Chunk
    /** Stream finished cleanly. */
    data object Done : Chunk
    /**
     * Ends the stream on error; LocalLlm closes right after it without sending Done.
     */
    data class Failed(val message: String) : Chunk
}
