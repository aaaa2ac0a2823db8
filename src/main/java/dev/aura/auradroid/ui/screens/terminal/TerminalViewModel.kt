package dev.aura.auradroid.ui.screens.terminal

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.shell.PhoneShell
import javax.inject.Inject

@HiltViewModel
class TerminalViewModel @Inject constructor(private val shell: PhoneShell) : ViewModel()
