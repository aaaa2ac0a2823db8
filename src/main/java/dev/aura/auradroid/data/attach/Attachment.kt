package dev.aura.auradroid.data.attach

import java.util.UUID

/**
 * A file attached to a message.
 */
data class Attachment(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val mimeType: String,
    val kind: AttachmentKind,
    val storedPath: String? = null,
    val textPath: String? = null,
    val text: String? = null,
    /** Content encoded as a Base64 string. */
    val base64: String? = null,
    val sizeBytes: Long = 0L,
    /** Content was cut off. */
    val truncated: Boolean = false,
)
