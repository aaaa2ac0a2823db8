/*
 * Shows LocalChatScreen as a navigation destination whose hamburger pops the back stack, returning
 * to whichever entry opened it. The animation scope and back-stack entry are accepted but never
 * read, and the pop lambda is remembered per controller.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.aura.auradroid.ui.screens.local.LocalChatScreen

/** The Local Chat full-screen destination's content in [AuraNavHost]. */
internal class LocalChatDestination(private val navController: NavHostController) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val popBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        LocalChatScreen(onHamburger = popBack)
    }
}
