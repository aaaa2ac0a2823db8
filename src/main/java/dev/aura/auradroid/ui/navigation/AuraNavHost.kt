/*
 * Declares the navigation graph, mapping each route string to its screen and sharing one
 * controller across them. Pairing is built inline here; every other route hands the controller to
 * its own route function.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dev.aura.auradroid.ui.screens.pairing.PairingScreen

@Composable
fun AuraNavHost(
    navController: NavHostController = rememberNavController(),
    startDestination: String = Routes.CHAT,
) {
    NavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        composable(Routes.PAIRING) {
            // A previous entry means pairing was opened from another screen, so allow going back.
            val fromSettings = navController.previousBackStackEntry != null
            // After pairing, navigating to chat with popUpTo(0) inclusive clears the whole back
            // stack, so pressing back from chat cannot return to pairing.
            PairingScreen(
                onPaired = remember(navController) {
                    { navController.navigate(Routes.CHAT) { popUpTo(0) { inclusive = true } } }
                },
                onBack = if (fromSettings) {
                    // The lambda is remembered per controller, so PairingScreen gets a stable
                    // callback across recompositions; when pairing is the first entry, onBack
                    // stays null.
                    remember<() -> Unit>(navController) { { navController.popBackStack() } }
                } else null,
            )
        }
        composable(Routes.CHAT) { chatRoute(navController) }
        composable(Routes.SESSIONS) { sessionsRoute(navController) }
        composable(Routes.LOCAL) { localRoute(navController) }
        composable(Routes.TERMINAL) { terminalRoute(navController) }
        composable(Routes.MEMOS) { memosRoute(navController) }
        composable(Routes.SETTINGS) { settingsRoute(navController) }
        composable(Routes.MEMORY) { memoryRoute(navController) }
        composable(Routes.TRIGGERS) { triggersRoute(navController) }
    }
}
