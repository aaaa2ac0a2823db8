package dev.aura.auradroid.ui.navigation

/**
 * Navigation route names and the savedStateHandle keys used for hand-offs
 * between destinations.
 */
object Routes {
    /**
     * Navigation finds destinations by these exact strings, so each route value must stay unique.
     */
    const val SESSIONS = "sessions"

    const val LOCAL = "local"

    const val SETTINGS = "settings"

    /** Memory screen, opened from Settings. */
    const val MEMORY = "memory"

    /** Terminal screen. */
    const val TERMINAL = "terminal"

    /** Triggers screen, opened from Settings. */
    const val TRIGGERS = "triggers"

    /** Pairing destination; Settings returns here on disconnect or connection change. */
    const val PAIRING = "pairing"

    /** savedStateHandle keys the Memos screen sets on the previous back stack entry. */
    const val SELECTED_SESSION = "selectedSessionId"
    /**
     * Set together with SELECTED_SESSION, just before Memos pops back.
     */
    const val PENDING_TASK = "pendingTask"

    const val CHAT = "chat"

    /** Memos screen. */
    const val MEMOS = "memos"
}
