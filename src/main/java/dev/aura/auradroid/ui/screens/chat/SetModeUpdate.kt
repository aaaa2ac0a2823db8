package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.model.Session
import dev.aura.auradroid.data.model.SessionMode

/** Persist the session's new mode, then publish the updated session. */
internal class SetModeUpdate(
    private val session: Session,
    private val mode: SessionMode,
    private val model: ChatViewModel
) {
    suspend fun run() {
        val updated = session.copy(mode = mode)
        // The session is published only after it is persisted, so a failed write leaves the shown
        // session unchanged.
        model.repository.updateSession(updated)
        model._currentSession.value = updated
    }
}
