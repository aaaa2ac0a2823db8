/*
 * Turns each settings screen callback into a NavHostController action. Back pops, disconnect
 * resets the stack to pairing, and changing the connection, memory and triggers each push their
 * route on top of settings, so back from them returns here.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.aura.auradroid.ui.screens.settings.SettingsScreen

internal class AuraNavHostSettingsDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SettingsScreen(
            onBack = { navController.popBackStack() },
            onDisconnect = {
                // Return to pairing and clear the whole back stack.
                navController.navigate(Routes.PAIRING) {
                    // Popping up to 0 inclusively removes every existing entry, so pairing is left
                    // alone on the stack and back cannot return to settings.
                    popUpTo(0) { inclusive = true }
                }
            },
            onChangeConnection = { navController.navigate(Routes.PAIRING) },
            onOpenMemory = { navController.navigate(Routes.MEMORY) },
            onOpenTriggers = { navController.navigate(Routes.TRIGGERS) }
        )
    }
}
