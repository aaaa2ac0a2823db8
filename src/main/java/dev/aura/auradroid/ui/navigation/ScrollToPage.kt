/*
 * Animates a pager to the given page index, suspending until the scroll finishes.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page)
}
