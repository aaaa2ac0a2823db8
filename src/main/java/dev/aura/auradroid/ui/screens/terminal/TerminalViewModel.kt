/*
 * Runs shell commands one at a time and keeps the transcript that the terminal screen shows.
 */
package dev.aura.auradroid.ui.screens.terminal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.shell.PhoneShell
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** One command at a time: its prompt line, then its output, then "exit N" when it failed. */
@HiltViewModel
class TerminalViewModel @Inject constructor(private val shell: PhoneShell) : ViewModel() {
    private val _lines = MutableStateFlow<List<Line>>(emptyList())
    val lines: StateFlow<List<Line>> = _lines
    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running
    /**
     * The counter is never reset, not even by clear, so line ids stay unique as list keys.
     */
    private var nextId = 0L

    fun run(command: String): Job? {
        val cmd = command.trim()
        // The flag is set here, before the coroutine starts, so a second call made in between
        // already returns null.
        if (cmd.isEmpty() || _running.value) return null
        _running.value = true
        // The prompt shows the directory as it was before the command runs, so only the prompt
        // after cd x ends in /x.
        add("${shell.cwd.path} $ $cmd", true)
        return viewModelScope.launch {
            try {
                val result = shell.run(cmd)
                if (result.output.isNotEmpty()) add(result.output, false)
                if (result.exitCode != 0) add("exit ${result.exitCode}", false)
            } finally {
                _running.value = false
            }
        }
    }

    fun clear() { _lines.value = emptyList() }

    private fun add(text: String, isPrompt: Boolean) { _lines.update { it + Line(nextId++, text, isPrompt) } }
}
