package dev.aura.auradroid.data.attach

/** Category of an attachment. */
enum class AttachmentKind { IMAGE, TEXT, BINARY }
