/*
 * Maps a pager page index to its screen and builds the callbacks those screens use to move
 * elsewhere. Memos can open a session in Chat. Chat can push the sessions, settings, terminal,
 * local and pairing routes through the shared NavHostController. Memos and Memory reuse toChat for
 * their hamburger. The pager state and coroutine scope are held only to launch a page animation
 * from a click, since the animation must run in a coroutine.
 */
package dev.aura.auradroid.ui.navigation

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import dev.aura.auradroid.ui.screens.chat.ChatScreen
import dev.aura.auradroid.ui.screens.chat.ChatViewModel
import dev.aura.auradroid.ui.screens.memory.MemoryScreen
import dev.aura.auradroid.ui.screens.memos.MemosScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The HorizontalPager's page content inside [AuraNavHost]: page 0 shows Memos, page 1 shows
 * Chat and every other page shows Memory. Each callback is remembered against the values it
 * captures.
 */
internal class AuraNavHostPagerContent(
    private val toChat: () -> Unit,
    private val chatViewModel: ChatViewModel,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val pager: PagerState,
) {
    /**
     * pagerScope is never read; only page decides which screen is shown.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        when (page) {
            0 -> {
                // The steps run in a fixed order: load the session, send the task text, then
                // switch to Chat. Keying remember on chatViewModel and toChat rebuilds the lambda
                // if either changes, so it never calls a stale view model.
                val onOpenChat: (String, String) -> Unit = remember(chatViewModel, toChat) {
                    { sessionId, task ->
                        chatViewModel.loadSession(sessionId)
                        chatViewModel.sendTaskText(task)
                        toChat()
                    }
                }
                MemosScreen(
                    onHamburger = toChat,
                    onOpenChat = onOpenChat,
                )
            }

            1 -> {
                val toSessions: () -> Unit = remember(navController) { { navController.navigate(Routes.SESSIONS) } }
                val toSettings: () -> Unit = remember(navController) { { navController.navigate(Routes.SETTINGS) } }
                val scrollToChat: () -> Unit = remember(scope, pager) { { scope.launch { animatePagerToChat(pager) } } }
                val toTerminal: () -> Unit = remember(navController) { { navController.navigate(Routes.TERMINAL) } }
                val toLocal: () -> Unit = remember(navController) { { navController.navigate(Routes.LOCAL) } }
                val toPairing: () -> Unit = remember(navController) {
                    {
                        // Popping up to and including the Chat route before opening pairing
                        // removes Chat from the back stack, so pressing back from pairing does not
                        // return to it.
                        navController.navigate(Routes.PAIRING) {
                            popUpTo(Routes.CHAT) { inclusive = true }
                        }
                    }
                }
                ChatScreen(
                    chatViewModel = chatViewModel,
                    onSwitchToSessions = toSessions,
                    onOpenSettings = toSettings,
                    onOpenImageGenPanel = scrollToChat,
                    onOpenTerminal = toTerminal,
                    onOpenLocalChat = toLocal,
                    onClosePairingOverlay = toPairing,
                )
            }

            else -> MemoryScreen(onHamburger = toChat)
        }
    }
}
