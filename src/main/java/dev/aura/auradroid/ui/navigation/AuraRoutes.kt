package dev.aura.auradroid.ui.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.aura.auradroid.ui.screens.chat.ChatViewModel
import kotlinx.coroutines.launch

/** Inside a destination, its back stack entry is the view model store owner. */
@Composable
private fun currentEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry

/** Memos, Chat and Memory side by side; the chat page is in the middle. */
@Composable
internal fun AnimatedContentScope.chatRoute(navController: NavHostController) {
    val entry = currentEntry()
    val chatViewModel: ChatViewModel = hiltViewModel()
    val pager = rememberPagerState(initialPage = 1) { 3 }
    val scope = rememberCoroutineScope()
    val toChat: () -> Unit = remember(scope, pager) { { scope.launch { scrollToPage(pager, 1) } } }
    val selected = entry.savedStateHandle.getStateFlow<String?>(Routes.SELECTED_SESSION, null).collectAsState()
    val pending = entry.savedStateHandle.getStateFlow<String?>(Routes.PENDING_TASK, null).collectAsState()
    LaunchedEffect(selected.value) {
        val id = selected.value
        // Loaded before the scroll, so a task handed over with the session goes into it.
        loadSelectedSession(selected, chatViewModel, entry)
        if (id != null) scrollToPage(pager, 1)
    }
    LaunchedEffect(pending.value) { sendPendingTask(pending, chatViewModel, entry) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, chatViewModel) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) chatViewModel.refresh() }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }
    // Back from a side page returns to the chat.
    BackHandler(enabled = pager.currentPage != 1, onBack = toChat)
    val content = remember(toChat, chatViewModel, navController, scope, pager) {
        AuraNavHostPagerContent(toChat, chatViewModel, navController, scope, pager)
    }
    HorizontalPager(state = pager) { page -> content(this, page) }
}

@Composable
internal fun AnimatedContentScope.sessionsRoute(navController: NavHostController) {
    val destination = remember(navController) { SessionsDestination(navController) }
    destination(this, currentEntry())
}

@Composable
internal fun AnimatedContentScope.localRoute(navController: NavHostController) {
    val destination = remember(navController) { LocalChatDestination(navController) }
    destination(this, currentEntry())
}

@Composable
internal fun AnimatedContentScope.terminalRoute(navController: NavHostController) {
    val destination = remember(navController) { AuraNavHostTerminalDestination(navController) }
    val entry = currentEntry()
    with(destination) { invoke(entry) }
}

@Composable
internal fun AnimatedContentScope.memosRoute(navController: NavHostController) {
    val destination = remember(navController) { AuraNavHostMemosDestination(navController) }
    val entry = currentEntry()
    with(destination) { invoke(entry) }
}

@Composable
internal fun AnimatedContentScope.settingsRoute(navController: NavHostController) {
    val destination = remember(navController) { AuraNavHostSettingsDestination(navController) }
    val entry = currentEntry()
    with(destination) { invoke(entry) }
}

@Composable
internal fun AnimatedContentScope.memoryRoute(navController: NavHostController) {
    val destination = remember(navController) { AuraNavHostMemoryDestination(navController) }
    val entry = currentEntry()
    with(destination) { invoke(entry) }
}

@Composable
internal fun AnimatedContentScope.triggersRoute(navController: NavHostController) {
    val destination = remember(navController) { AuraNavHostTriggersDestination(navController) }
    val entry = currentEntry()
    with(destination) { invoke(entry) }
}
