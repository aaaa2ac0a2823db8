package dev.aura.auradroid.data.trigger

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import dagger.hilt.android.qualifiers.ApplicationContext

import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.agent.AgentEvent
import dev.aura.auradroid.data.agent.AgentLoop
import dev.aura.auradroid.data.agent.Persona
import dev.aura.auradroid.data.memory.AgentMemory
import dev.aura.auradroid.data.model.MessageRole
import dev.aura.auradroid.data.model.SessionMode
import dev.aura.auradroid.data.repository.AuraRepository
import dev.aura.auradroid.data.security.TokenVault
import dev.aura.auradroid.data.settings.ApprovalRepository
import dev.aura.auradroid.data.standalone.Turn

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Runs the agent when a trigger fires. Each run is a brand-new standalone chat
 * session seeded with the rule's prompt plus an explanation of what fired — and
 * the outcome is posted as a notification.
 *
 * The session is started fresh every time, so repeated firings never pile up into
 * one growing conversation.
 */
@Singleton
class TriggerEngine @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: TriggerRepository,
    private val store: AuraRepository,
    private val agent: AgentLoop,
    private val memory: AgentMemory,
    private val vault: TokenVault,
    private val approvals: ApprovalRepository,
) {
    /**
     * SupervisorJob keeps one failed run from cancelling the scope and every later firing.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Rules currently running, so the same rule never runs twice at once. */
    private val inFlight = mutableSetOf<String>()

    /** Last firing time per rule, used for the cooldown. */
    private val lastFired = mutableMapOf<String, Long>()

    /** Fire a trigger by id. Safe to call from any thread; it re-reads the rule so a stale id is harmless. */
    fun fire(ruleId: String, reason: String) {
        scope.launch {
            val rule = repository.ruleById(ruleId) ?: return@launch
            if (!rule.enabled) return@launch
            // add returns false when the id is already present, so a firing for a rule that is
            // still running is dropped, not queued. The finally releases the slot even if run
            // throws.
            if (!synchronized(inFlight) { inFlight.add(ruleId) }) return@launch
            try { run(rule, reason) } finally { synchronized(inFlight) { inFlight.remove(ruleId) } }
        }
    }

    /** Rules that are not time-based fire at most once per five minutes. */
    suspend fun cooledDown(rule: TriggerRule): Boolean {
        if (rule.isTime) return true // time rules are never throttled
        // A rule that has never fired reads as 0, so its first check passes. After that it passes
        // only once 300000 ms have elapsed since markFired.
        val last = synchronized(lastFired) { lastFired[rule.id] } ?: 0L
        return System.currentTimeMillis() - last >= TriggerRule.EVENT_COOLDOWN_MS
    }

    suspend fun markFired(rule: TriggerRule) {
        if (rule.isTime) return
        synchronized(lastFired) { lastFired[rule.id] = System.currentTimeMillis() }
    }

    private suspend fun run(rule: TriggerRule, reason: String) {
        val creds = vault.loadStandalone()
        // A blank model name counts as unconfigured, the same as having no credentials.
        if (creds == null || creds.model.isBlank()) {
            notify(rule.label, "Not run: standalone model is not configured.")
            return
        }
        // Read once per run; every approval request during this run gets this same answer.
        val autoApprove = approvals.autoApproveAll.first()

        // A brand-new session per run keeps each firing self-contained.
        val session = store.createSession(
            title = rule.label,
            repo = creds.model,
            branch = "trigger",
        )

        val userMessage = buildString {
            append("This task was started automatically. Trigger: ").append(reason).append(".\n\n")
            append(rule.prompt)
        }
        // The stored message uses the short "[trigger]" form, while the agent gets the longer
        // userMessage built above.
        store.addMessage(session.id, MessageRole.USER, "[trigger] $reason\n${rule.prompt}")

        val systemPrompt = Persona.systemPrompt(
            SessionMode.CODER, memory.promptBlock(), includeTodoTool = true,
        )
        // History holds only this turn, so the agent sees nothing from earlier firings.
        val history = listOf(Turn(role = "user", content = userMessage))

        val answer = StringBuilder()
        var failure: String? = null
        agent.run(
            apiKey = creds.apiKey,
            baseUrl = creds.baseUrl,
            model = creds.model,
            system = systemPrompt,
            history = history,
            sessionId = session.id,
            approve = { _, _ -> autoApprove },
        ).collect { event ->
            when (event) {
                is AgentEvent.Text -> answer.append(event.text)
                is AgentEvent.Failed -> failure = event.message
                else -> Unit
            }
        }

        // A failure message takes precedence over any text streamed before it. An empty reply is
        // stored as "(no reply)".
        val result = failure ?: answer.toString().ifBlank { "(no reply)" }
        store.addMessage(session.id, MessageRole.ASSISTANT, result)
        notify(rule.label, result)
    }

    private fun notify(title: String, body: String) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Triggers", NotificationManager.IMPORTANCE_DEFAULT)
        )
        // The request code and the notification id both come from the title's hash, so a later
        // firing of a rule with the same label replaces its earlier notification.
        val open = PendingIntent.getActivity(
            context, title.hashCode(),
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Any exception from posting is swallowed, because the reply is already stored by this
        // point.
        runCatching {
            nm.notify(
                title.hashCode(),
                NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(context.applicationInfo.icon)
                    .setContentTitle(title)
                    .setContentText(body.lineSequence().firstOrNull().orEmpty().take(200))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(body.take(2000)))
                    .setContentIntent(open)
                    .setAutoCancel(true)
                    .build()
            )
        }
    }

    private companion object {
        const val CHANNEL_ID = "aura_triggers"
    }
}
