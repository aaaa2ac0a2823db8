/*
 * End-to-end checks of trigger rules against a stub provider. Time rules arm alarms, run into a
 * chat session titled after the rule and post a notification. Boot re-arms rules, and the
 * notification listener fires matching rules once per cooldown. Each test starts with the provider
 * set up and the rule store emptied through the listener's repository.
 */
package dev.aura.auradroid.ui

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.model.Message
import dev.aura.auradroid.data.model.MessageRole
import dev.aura.auradroid.data.trigger.AuraNotificationListener
import dev.aura.auradroid.data.trigger.TriggerRule
import dev.aura.auradroid.ui.screens.chat.ChatViewModel
import dev.aura.auradroid.ui.screens.triggers.TriggersViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ProviderStub

@RunWith(RobolectricTestRunner::class)
class TriggersTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * This is a getter because rule.activity exists only once the rule has started the activity.
     */
    private val context get() = rule.activity.applicationContext
    private lateinit var provider: ProviderStub
    private lateinit var listener: AuraNotificationListener

    @Before fun setUp() {
        provider = ProviderStub.start(0, "test-key")
        listener = Robolectric.buildService(AuraNotificationListener::class.java).create().get()
        useProvider(context, provider)
        // Removes every stored rule so that no rule from an earlier test can arm alarms or match.
        runBlocking { listener.repository.rulesNow().forEach { listener.repository.remove(it.id) } }
    }

    @After fun tearDown() = provider.stop()

    /**
     * Returns the rule ids that currently have an alarm, read from each pending intent's rule_id
     * extra.
     */
    private fun armed(): Set<String?> = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .map { shadowOf(it.operation).savedIntent.getStringExtra("rule_id") }.toSet()

    /** Messages of the sessions titled [title], once they hold a reply. */
    private fun runsOf(title: String): List<List<Message>> {
        val store = ViewModelProvider(rule.activity)[ChatViewModel::class.java].repository
        return runBlocking {
            // Only sessions with exactly two messages, the prompt and its reply, count as a run.
            store.sessions.first().filter { it.title == title }.map { store.messagesNow(it.id) }.filter { it.size == 2 }
        }
    }

    /**
     * Builds a notification the way the system would hand it over, with the title and text in the
     * standard extras.
     */
    private fun post(pkg: String, title: String, text: String) = listener.onNotificationPosted(
        StatusBarNotification(
            pkg, pkg, 1, null, 0, 0,
            Notification().apply { extras.putCharSequence("android.title", title); extras.putCharSequence("android.text", text) },
            Process.myUserHandle(), null, System.currentTimeMillis(),
        )
    )

    @Test fun timeRuleArmsRunsIntoANewSessionAndDisarms() {
        val vm = ViewModelProvider(rule.activity)[TriggersViewModel::class.java]
        val r = TriggerRule(label = "Morning check", prompt = "status please", intervalMinutes = 15)
        // add returns a job, and arming is checked only after that job completes.
        vm.add(r).let { job -> waitFor { job.isCompleted } }
        assertTrue(r.id in armed())

        vm.runNow(r)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The reply is stored before its notification is posted, so wait for both.
        waitFor { runsOf("Morning check").isNotEmpty() && notifications.allNotifications.isNotEmpty() }
        val (user, reply) = runsOf("Morning check").single()
        assertEquals(MessageRole.USER, user.role)
        // The stored user message ends with the prompt, and the stub's echo shows that text is
        // placed before it.
        assertTrue(user.content.endsWith("status please"))
        assertEquals(MessageRole.ASSISTANT, reply.role)
        assertTrue(reply.content, reply.content.startsWith("You said: This task was started automatically"))
        val shown = notifications.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Morning check" }
        // The notification carries the full reply as its big text and is titled with the rule
        // label.
        assertEquals(reply.content, shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())

        // The alarm goes off once: the rule runs again and its next run is armed.
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Firing the one alarm runs the rule a second time and arms its next run.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        waitFor { runsOf("Morning check").size == 2 && r.id in armed() }

        // Toggling an enabled rule disables it, which cancels its alarm.
        vm.toggle(r).let { job -> waitFor { job.isCompleted } }
        assertTrue(r.id !in armed())
    }

    @Test fun bootRearmsEnabledTimeRulesOnly() {
        runBlocking {
            listener.repository.add(TriggerRule(id = "on", label = "on", prompt = "p"))
            listener.repository.add(TriggerRule(id = "off", label = "off", prompt = "p", enabled = false))
            listener.repository.add(TriggerRule(id = "note", label = "note", prompt = "p", kind = TriggerRule.Kind.NOTIFICATION))
        }
        // Of the three rules, only the enabled time rule is re-armed; the disabled rule and the
        // notification rule get no alarm.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitFor { "on" in armed() }
        assertTrue(armed().none { it == "off" || it == "note" })
    }

    @Test fun listenerFiresOnlyMatchingRulesOncePerCooldown() {
        runBlocking {
            // Pay matches com.bank with payment in the text, while Chat matches only com.chat,
            // with any text.
            listener.repository.add(TriggerRule(label = "Pay", prompt = "log it", kind = TriggerRule.Kind.NOTIFICATION, sourcePackage = "com.bank", keyword = "payment"))
            listener.repository.add(TriggerRule(label = "Chat", prompt = "reply", kind = TriggerRule.Kind.NOTIFICATION, sourcePackage = "com.chat"))
        }
        post("com.bank", "Bank", "Payment received")
        waitFor { runsOf("Pay").isNotEmpty() }
        // The prompt quotes the notification as title, dash, text. Here payment matched Payment,
        // so the keyword match ignores case.
        assertTrue(runsOf("Pay").single()[0].content.contains("Bank — Payment received"))
        post("com.bank", "Bank", "Payment received again")
        post("com.other", "Shop", "payment due")
        // The repeat from com.bank falls inside the cooldown, and com.other matches neither rule;
        // the pause gives any wrong run time to appear.
        Thread.sleep(1500)
        assertEquals(1, runsOf("Pay").size)
        assertTrue(runsOf("Chat").isEmpty())
    }
}
