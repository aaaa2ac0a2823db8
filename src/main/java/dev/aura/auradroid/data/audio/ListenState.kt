package dev.aura.auradroid.data.audio

/** Where live dictation stands. */
sealed interface ListenState {
    data object Idle : ListenState
    data object Listening : ListenState
    /** Recognition ended with [text]. */
    data class Done(val text: String) : ListenState
    data class Error(val message: String) : ListenState
}
