/*
 * Lists chat sessions from SessionsViewModel, opens one by id, creates new ones, and deletes one
 * after a confirmation dialog. The session flow starts as null while loading, so the screen can
 * tell loading apart from an empty result. A session picked for deletion is held in local state,
 * and the dialog is drawn while that state is non-null.
 */
package dev.aura.auradroid.ui.screens.sessions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import dev.aura.auradroid.R
import dev.aura.auradroid.data.model.Session
import dev.aura.auradroid.data.model.SessionMode
import dev.aura.auradroid.ui.components.ConfirmDeleteDialog
import dev.aura.auradroid.ui.theme.geistMono

@Composable
fun SessionsScreen(onHamburger: () -> Unit, onSelectSession: (String) -> Unit) {
    val viewModel: SessionsViewModel = hiltViewModel()
    val sessions by viewModel.sessions.collectAsState()
    var deleting by remember { mutableStateOf<Session?>(null) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onHamburger) { Text("☰") }
            Text(stringResource(R.string.sessions), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            // onSelectSession is passed on so the new session opens as soon as the view model has
            // created it and has its id.
            TextButton(onClick = { viewModel.newChat(onSelectSession) }) { Text(stringResource(R.string.new_chat)) }
        }
        // Null means not loaded yet, so the message appears only for a real empty list and not
        // during loading.
        if (sessions?.isEmpty() == true) {
            Text("No chats yet", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn {
            // Rows are keyed by id so they keep their identity when sessions are added, removed or
            // reordered.
            items(sessions.orEmpty(), key = { it.id }) { session ->
                Row(
                    Modifier.fillMaxWidth().clickable { onSelectSession(session.id) }.padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(session.title, style = MaterialTheme.typography.bodyLarge)
                        Text(
                            stringResource(modeName(session.mode)),
                            style = MaterialTheme.typography.bodySmall,
                            fontFamily = geistMono,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    TextButton(onClick = { deleting = session }) { Text(stringResource(R.string.delete)) }
                }
                HorizontalDivider()
            }
        }
    }
    // Confirm deletes by id and then clears the pending session. Dismiss only clears it, so
    // nothing is deleted.
    deleting?.let { session ->
        ConfirmDeleteDialog(
            title = session.title,
            onConfirm = { viewModel.delete(session.id); deleting = null },
            onDismiss = { deleting = null },
        )
    }
}

/**
 * The when has no else branch, so a new SessionMode entry will not compile until it gets a label
 * here.
 */
private fun modeName(mode: SessionMode): Int = when (mode) {
    SessionMode.CODER -> R.string.coder_mode
    SessionMode.ARCHITECT -> R.string.architect_mode
    SessionMode.GAZELLE -> R.string.gazelle_mode
}
