package dev.aura.auradroid.data.trigger

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fires time-based rules and arms each one's next run, and re-arms all of them
 * after a reboot or a system time change. [onReceive] runs on the *main*
 * thread, so the re-arming happens with goAsync on a background scope.
 */
@AndroidEntryPoint
class TriggerReceiver : Hilt_TriggerReceiver() {

    @Inject lateinit var engine: TriggerEngine
    @Inject lateinit var repository: TriggerRepository

    companion object {
        private const val EXTRA_RULE_ID = "rule_id"

        fun arm(context: Context, rule: TriggerRule) {
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pi = PendingIntent.getBroadcast(
                context, rule.id.hashCode(),
                Intent(context, TriggerReceiver::class.java).putExtra(EXTRA_RULE_ID, rule.id),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // A non-positive interval falls back to 30 minutes, e.g. 0 gives now + 1,800,000 ms.
            val minutes = rule.intervalMinutes.takeIf { it > 0 } ?: TriggerRule.DEFAULT_INTERVAL_MINUTES
            val at = System.currentTimeMillis() + minutes * 60_000L

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !alarm.canScheduleExactAlarms()
            ) {
                // Degrade to an inexact alarm when exact alarms aren't allowed.
                alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
            } else {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
            }
        }

        fun disarm(context: Context, ruleId: String) {
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Extras are ignored when matching pending intents, so this bare intent with the same
            // request code finds the alarm set by arm; FLAG_NO_CREATE returns null instead of
            // creating one.
            val existing = PendingIntent.getBroadcast(
                context, ruleId.hashCode(),
                Intent(context, TriggerReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE,
            )
            existing?.let { alarm.cancel(it) }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Hilt injects engine and repository in this call, so they are unset before it.
        super.onReceive(context, intent)

        when (intent.action) {
            // Returning keeps system broadcasts from being treated as a rule firing.
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED -> {
                rescheduleAll(context)
                return
            }
        }

        // Alarms without a rule id are ignored.
        val id = intent.getStringExtra(EXTRA_RULE_ID) ?: return
        engine.fire(id, "scheduled time")
        // The alarm goes off once, so the rule's next run is armed here.
        rescheduleAll(context, onlyId = id)
    }

    private fun rescheduleAll(context: Context, onlyId: String? = null) {
        // goAsync keeps the broadcast alive past onReceive; finally ends it even when rulesNow
        // throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                repository.rulesNow()
                    .filter { it.enabled && it.isTime && (onlyId == null || it.id == onlyId) }
                    .forEach { arm(context, it) }
            } finally {
                pending.finish()
            }
        }
    }
}
