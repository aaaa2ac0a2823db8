package dev.aura.auradroid

import dagger.hilt.android.HiltAndroidApp
import dev.aura.auradroid.data.trigger.TriggerReceiver
import dev.aura.auradroid.data.trigger.TriggerRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Process entry point. Hilt installs its component here and generates the DI
 * graph rooted at this class.
 *
 * The one piece of wiring it owns is re-arming time triggers: AlarmManager
 * drops pending alarms on reboot, so every enabled time rule is armed again
 * when the process starts.
 */
@HiltAndroidApp
class AuraApplication : Hilt_AuraApplication() {
    @Inject lateinit var triggerRepository: TriggerRepository

    override fun onCreate() {
        // Must stay first: Hilt injects triggerRepository inside super.onCreate(), so reading it
        // earlier throws UninitializedPropertyAccessException.
        super.onCreate()
        // Asynchronous: `Application.onCreate` runs on the main thread, so
        // loading the rules here must not block it.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            // Only enabled time rules are armed, and other rules are left alone. This scope is
            // never stored or cancelled, so it lasts as long as the process.
            triggerRepository.rulesNow()
                .filter { it.enabled && it.isTime }
                .forEach { TriggerReceiver.arm(this@AuraApplication, it) }
        }
    }
}
