package dev.aura.auradroid.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dev.aura.auradroid.ui.screens.pairing.PairingScreen

/**
 * Starts on chat unless the caller passes another route, such as pairing.
 */
@Composable
fun AuraNavHost(
    navController: NavHostController = rememberNavController(),
    startDestination: String = "chat",
) {
    NavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        composable("pairing") {
            // A previous entry means pairing was opened from another screen, so allow going back.
            val fromSettings = navController.previousBackStackEntry != null
            PairingScreen(
                onPaired = remember(navController) {
                    { navController.navigate("chat") { popUpTo(0) { inclusive = true } } }
                },
                onBack = if (fromSettings) {
                    // Keyed on navController so recomposition keeps the same lambda and
                    // PairingScreen is not handed a new one.
                    remember<() -> Unit>(navController) { { navController.popBackStack() } }
                } else null,
            )
        }
        composable("chat") { chatRoute(navController) }
        composable("sessions") { sessionsRoute(navController) }
        composable("local") { localRoute(navController) }
        composable("terminal") { terminalRoute(navController) }
        composable("memos") { memosRoute(navController) }
        composable("settings") { settingsRoute(navController) }
        composable("memory") { memoryRoute(navController) }
        composable("triggers") { triggersRoute(navController) }
    }
}
