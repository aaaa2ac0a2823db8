/*
 * Animates a pager back to page 0, suspending until the scroll finishes.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToFirstPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(0)
}
