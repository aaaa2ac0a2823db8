/*
 * Exposes the stored trigger rules to the UI and applies user edits through the repository,
 * keeping alarm scheduling in step with each rule. Every mutating action runs in viewModelScope
 * and returns its Job, so callers can wait for it to finish. Enabled time-based rules are armed
 * through TriggerReceiver, and other rules are disarmed by id.
 */
package dev.aura.auradroid.ui.screens.triggers

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import dev.aura.auradroid.data.trigger.TriggerEngine
import dev.aura.auradroid.data.trigger.TriggerReceiver
import dev.aura.auradroid.data.trigger.TriggerRepository
import dev.aura.auradroid.data.trigger.TriggerRule

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TriggersViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: TriggerRepository,
    private val engine: TriggerEngine,
) : ViewModel() {

    /**
     * Keeps the repository flow collected for five seconds after the last subscriber leaves, so
     * short gaps do not restart it; it emits an empty list until the first value arrives.
     */
    val rules: StateFlow<List<TriggerRule>> = repository.rules.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList()
    )

    fun add(rule: TriggerRule): Job = viewModelScope.launch {
        repository.add(rule)
        if (rule.enabled && rule.isTime) TriggerReceiver.arm(context, rule)
    }

    fun toggle(rule: TriggerRule): Job = viewModelScope.launch {
        val updated = rule.copy(enabled = !rule.enabled)
        repository.update(updated)
        // The else branch also covers enabled rules that are not time-based, so they get disarmed
        // too.
        if (updated.enabled && updated.isTime) TriggerReceiver.arm(context, updated)
        else TriggerReceiver.disarm(context, updated.id)
    }

    fun delete(rule: TriggerRule): Job = viewModelScope.launch {
        TriggerReceiver.disarm(context, rule.id)
        repository.remove(rule.id)
    }

    fun runNow(rule: TriggerRule) {
        // No enabled check happens here, and the call runs on the caller's thread rather than in
        // viewModelScope.
        engine.fire(rule.id, "manual run from Triggers")
    }
}
