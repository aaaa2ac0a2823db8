/*
 * Sealed result holding either a list of attachments or a failure reason.
 */
package dev.aura.auradroid.data.attach

sealed interface ReadResult {
    data class Ok(val attachments: List<Attachment>) : ReadResult

    data class Failed(val reason: String) : ReadResult
}
