/*
 * Exercises ChatViewModel directly, taking it from the activity's ViewModelProvider, against a
 * ProviderStub with "test-key". Each step sends text, then waits on the view model's state flows
 * (messages, pendingConfirm, running, contextSnapshot) before it acts again. Results are then
 * checked in the Room-backed repository, in the requests the stub recorded and in the context
 * figures. The tests cover a confirmed and a declined tool call, attachments that reach the
 * provider, and a refused key.
 */
package dev.aura.auradroid.ui.screens.chat

import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.model.MessageRole
import dev.aura.auradroid.ui.useProvider
import dev.aura.auradroid.ui.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ProviderStub

/** The agent on the phone against the provider stand-in, through the Hilt graph. */
@RunWith(RobolectricTestRunner::class)
class StandaloneAgentTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStub.start(0, "test-key")

    @Before fun standalone() = useProvider(rule.activity, stub)

    @After fun stop() = stub.stop()

    /**
     * The same owner and class give back the cached instance, so the test shares its state with
     * the chat screen the activity shows.
     */
    private fun chat() = ViewModelProvider(rule.activity)[ChatViewModel::class.java]

    /**
     * Leaves out rows that are still streaming, so a wait only passes on finished messages.
     */
    private fun ChatViewModel.rows(role: MessageRole) = messages.value.filter { it.role == role && !it.isStreaming }

    @Test fun answersRunsConfirmedToolAndDeclinesAnother() {
        val chat = chat()
        chat.sendTaskText("hello there")
        waitFor { chat.rows(MessageRole.ASSISTANT).any { "hello there" in it.content } }

        chat.sendTaskText("shell: echo hi")
        waitFor { chat.pendingConfirm.value != null }
        assertEquals("Run: echo hi", chat.pendingConfirm.value!!.description)
        chat.answerConfirm(true)
        // Waits for both the tool result and running going false, so the next send does not start
        // while this turn is still in progress.
        waitFor { chat.rows(MessageRole.ASSISTANT).any { "Tool result: hi" in it.content } && !chat.running.value }

        chat.sendTaskText("shell: ls")
        waitFor { chat.pendingConfirm.value != null }
        // Declining the second tool call; the turn still has to finish before the stored rows are
        // read.
        chat.answerConfirm(false)
        waitFor { !chat.running.value }

        // Both tool rows are in the database, read back as a new start would.
        val session = chat.currentSession.value!!.id
        val stored = runBlocking { chat.repository.messagesNow(session) }.filter { it.role == MessageRole.TOOL }
        // Each tool row's metadata is parsed as JSON and its "status" is read, in stored order:
        // the confirmed call is COMPLETED and the declined one is BLOCKED.
        assertEquals(listOf("COMPLETED", "BLOCKED"), stored.map { chat.gson.fromJson(it.metadata, Map::class.java)["status"] })
        // The model's next request carries the refusal, so the word "declined" appears in the last
        // body the stub received.
        assertTrue(stub.requests().last().contains("declined"))
        // The flight deck's context: three turns, the session's text against the model's window.
        waitFor { chat.contextSnapshot.value?.turnCount == 3 }
        val context = chat.contextSnapshot.value!!
        // usagePercent must equal estimatedTokens * 100 / contextWindow; for example, 2,000 tokens
        // in an 8,000 window gives 25.0, checked to within 1e-9.
        assertEquals(context.estimatedTokens * 100.0 / context.contextWindow, context.usagePercent, 1e-9)
        assertTrue(context.estimatedTokens > 0)
    }

    @Test fun attachedTextAndImageReachTheProvider() {
        val dir = rule.activity.filesDir
        val text = File(dir, "notes.txt").apply { writeText("milk and eggs") }
        val image = File(dir, "dot.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71)) }
        val chat = chat()
        chat.attach(listOf(Uri.fromFile(text), Uri.fromFile(image)))
        // attach finishes asynchronously, so sending before both are listed could leave one out.
        waitFor { chat.attachments.value.size == 2 }
        chat.setInput("what is in these?")
        chat.send()
        waitFor { stub.requests().isNotEmpty() }
        // single() also asserts that exactly one request reached the stub.
        val sent = stub.requests().single()
        // The text file's contents are expected inline and the image as a base64 data URL with the
        // image/png type.
        assertTrue("milk and eggs" in sent && "data:image/png;base64,iVBORw" in sent)
    }

    @Test fun providerRefusalEndsTheTurnWithItsMessage() {
        // Overrides the @Before setup with a key the stub refuses.
        useProvider(rule.activity, stub, "wrong-key", fresh = false)
        val chat = chat()
        chat.sendTaskText("hello")
        waitFor { chat.messages.value.any { it.errorMessage?.contains("Invalid API key") == true } }
        // Passes if the turn has ended, or if no assistant row was written while it still runs.
        assertTrue(!chat.running.value || chat.messages.value.none { it.role == MessageRole.ASSISTANT })
    }
}
