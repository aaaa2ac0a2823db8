/*
 * Wraps the terminal screen as a navigation destination whose only wiring is a back action that
 * pops the shared back stack.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.aura.auradroid.ui.screens.terminal.TerminalScreen

/**
 * Holds the host's controller, so the back callback pops the same stack that shows this screen.
 */
internal class AuraNavHostTerminalDestination(
    private val navController: NavHostController
) {
    /**
     * Terminal screen; back pops to the prior screen.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        TerminalScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
