package dev.aura.auradroid.data.trigger

import android.service.notification.StatusBarNotification
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Notification listener. When any notification is posted, check it against
 * the enabled, cooled-down rules; mark and fire the ones that match.
 *
 * Requires the user to grant notification access.
 */
@AndroidEntryPoint
class AuraNotificationListener : Hilt_AuraNotificationListener() {

    @Inject lateinit var engine: TriggerEngine
    @Inject lateinit var repository: TriggerRepository

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later notifications
     * still get checked.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * One notification at a time is checked and marked, so a rule can't pass its cooldown twice.
     */
    private val checking = Mutex()

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val extras = sbn.notification?.extras ?: return
        val text = sequenceOf(
            extras.getCharSequence("android.title"),
            extras.getCharSequence("android.text"),
        ).filterNotNull().joinToString(" — ")
        // A notification with neither title nor text is skipped, so rules never match an empty
        // string.
        if (text.isBlank()) return
        val pkg = sbn.packageName

        scope.launch {
            checking.withLock {
                repository.rulesNow()
                    .filter { it.enabled && engine.cooledDown(it) && it.matches(pkg, text) }
                    .forEach {
                        // Marked before firing, so a notification checked after this point already
                        // sees the rule as not cooled down.
                        engine.markFired(it)
                        engine.fire(it.id, "notification from $pkg: \"$text\"")
                    }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
