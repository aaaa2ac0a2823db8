package dev.aura.auradroid.ui.screens.chat

import dev.aura.auradroid.data.repository.PendingConfirm

// A local confirm takes precedence; a remote one is dropped when either flag is set.
internal suspend fun mergePendingConfirm(remote: PendingConfirm?, local: PendingConfirm?, chat: Boolean, all: Boolean): PendingConfirm? {
    // A local confirm wins whatever the flags say.
    if (local != null) return local
    if (remote == null) return null
    // A remote confirm survives only when both flags are false.
    if (!chat && !all) return remote

    return null
}
