/*
 * Presents SessionsScreen as a navigation destination with two exits. The hamburger pops back and
 * returns nothing. Selecting a session returns its id through saved state.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.aura.auradroid.ui.screens.sessions.SessionsScreen

/** The Sessions full-screen destination's content in [AuraNavHost]. A selected session id is
 *  handed back to the previous back-stack entry before popping. */
internal class SessionsDestination(private val navController: NavHostController) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val popBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The id is written before popping because, after the pop, previousBackStackEntry would no
        // longer be the caller. If there is no previous entry, the safe calls skip the write and
        // the pop still happens.
        val selectSession: (String) -> Unit = remember(navController) {
            { id ->
                navController.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set(Routes.SELECTED_SESSION, id)
                navController.popBackStack()
            }
        }
        SessionsScreen(
            onHamburger = popBack,
            onSelectSession = selectSession,
        )
    }
}
