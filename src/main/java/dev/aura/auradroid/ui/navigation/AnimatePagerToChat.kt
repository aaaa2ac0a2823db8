package dev.aura.auradroid.ui.navigation

import androidx.compose.foundation.pager.PagerState

/**
 * Animates [pager] to the Chat page (index 1).
 */
internal suspend fun animatePagerToChat(pager: PagerState) {
    // Suspends until the scroll animation ends or the calling coroutine is cancelled.
    pager.animateScrollToPage(1)
}
