package dev.aura.auradroid.ui.screens.sessions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.model.Session
import dev.aura.auradroid.data.repository.AuraRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SessionsViewModel @Inject constructor(private val repository: AuraRepository) : ViewModel() {
    /** Null until the first read, so an empty list is told apart from loading. */
    val sessions: StateFlow<List<Session>?> =
        repository.sessions.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Makes an empty session and hands its id to [open]. */
    fun newChat(open: (String) -> Unit): Job = viewModelScope.launch { open(repository.createSession().id) }

    fun delete(id: String): Job = viewModelScope.launch { repository.deleteSession(id) }
}
