/*
 * Binds the memos screen to navigation. Back simply pops the stack. Opening a stream first writes
 * the session id and task into the previous back stack entry's savedStateHandle under the Routes
 * keys, then pops, so the screen below can read them once it is shown again.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.aura.auradroid.ui.screens.memos.MemosScreen

internal class AuraNavHostMemosDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        MemosScreen(
            onBack = { navController.popBackStack() },
            onOpenStream = { sessionId, task ->
                // Hand the session and task to the previous back stack entry,
                // then step back to it.
                val backStackEntry = navController.previousBackStackEntry
                val savedStateHandle = backStackEntry?.savedStateHandle
                if (savedStateHandle != null) {
                    // Written only when a previous entry exists; with none, both values are
                    // dropped and the pop below still runs.
                    savedStateHandle[Routes.SELECTED_SESSION] = sessionId
                    savedStateHandle[Routes.PENDING_TASK] = task
                }
                navController.popBackStack()
            }
        )
    }
}
