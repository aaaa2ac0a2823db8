package dev.aura.auradroid.ui.screens.sessions

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.repository.AuraRepository
import javax.inject.Inject

@HiltViewModel
class SessionsViewModel @Inject constructor(private val repository: AuraRepository) : ViewModel()
