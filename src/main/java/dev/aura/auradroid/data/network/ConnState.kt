package dev.aura.auradroid.data.network

/** The WebSocket link to the paired desktop. */
sealed interface ConnState {
    data object Disconnected : ConnState
    data object Connecting : ConnState
    data object Connected : ConnState
    /** The link dropped; the next try is number [attempt]. */
    data class Reconnecting(val attempt: Int) : ConnState
    /** The desktop refused the link; retrying will not help. */
    data class Failed(val message: String) : ConnState
}
