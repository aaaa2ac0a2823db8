/*
 * Wraps the memory screen as a navigation destination whose only wiring is a back action that pops
 * the shared NavHostController's back stack.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.aura.auradroid.ui.screens.memory.MemoryScreen

/**
 * Holds the host's controller, so the back callback pops the same stack that shows this screen.
 */
internal class AuraNavHostMemoryDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Back pops to the prior screen.
        MemoryScreen(onBack = { navController.popBackStack() })
    }
}
