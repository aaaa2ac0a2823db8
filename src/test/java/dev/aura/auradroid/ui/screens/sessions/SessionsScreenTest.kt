/*
 * Checks SessionsScreen against sessions written straight into the app's "aura.db" through an
 * AuraRepository. Three sessions are created and a message is added to the first, which sets the
 * expected order by latest activity. The screen is shown with a callback that records the selected
 * session id. The test then opens a session, starts a new chat and gets it titled through
 * ChatViewModel. Last, it cancels one delete and confirms another, and checks the database
 * afterwards.
 */
package dev.aura.auradroid.ui.screens.sessions

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.local.AuraDatabase
import dev.aura.auradroid.data.model.MessageRole
import dev.aura.auradroid.data.repository.AuraRepository
import dev.aura.auradroid.data.settings.Appearance
import dev.aura.auradroid.ui.screens.chat.ChatViewModel
import dev.aura.auradroid.ui.theme.AuraTheme
import dev.aura.auradroid.ui.until
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Lists, in on-screen order, the texts of nodes titled alpha, beta or gamma; the unmerged tree
     * is searched so a title is found even when merged into its row.
     */
    private fun titles() = rule.onAllNodes(hasText("alpha") or hasText("beta") or hasText("gamma"), useUnmergedTree = true)
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }

    @Test fun listsByLatestActivityOpensAndDeletesOnlyAfterConfirming() {
        val repo = AuraRepository(Room.databaseBuilder(rule.activity, AuraDatabase::class.java, "aura.db").build())
        val (alpha, beta, gamma) = runBlocking {
            // The 5 ms pauses give each session a distinct time; the message then makes alpha the
            // latest. Creation order alpha, beta, gamma, then the message on alpha, gives the
            // expected order alpha, gamma, beta.
            listOf("alpha", "beta", "gamma").map { repo.createSession(title = it).also { Thread.sleep(5) }.id }
                .also { repo.addMessage(it[0], MessageRole.USER, "hello") }
        }
        var opened: String? = null
        rule.activity.runOnUiThread {
            rule.activity.setContent { AuraTheme(Appearance()) { SessionsScreen(onHamburger = {}, onSelectSession = { opened = it }) } }
        }
        rule.until { titles().size == 3 }
        assertEquals(listOf("alpha", "gamma", "beta"), titles())
        // One "Coder" label per session, three in all.
        assertEquals(3, rule.onAllNodesWithText("Coder").fetchSemanticsNodes().size)

        rule.onNodeWithText("gamma").performClick()
        assertEquals(gamma, opened)
        rule.onNodeWithText("New chat").performClick()
        // New chat hands the new session's id to the callback, so opened moves off gamma.
        rule.until { opened != gamma }
        assertEquals("New chat", runBlocking { repo.getSession(opened!!) }?.title)
        // Its first message titles it, as the chat opened on it would send.
        ViewModelProvider(rule.activity)[ChatViewModel::class.java].run { loadSession(opened!!); sendTaskText("second chat message") }
        rule.until { rule.onAllNodesWithText("second chat message").fetchSemanticsNodes().isNotEmpty() }

        // The list now starts with the new chat, so index 2 is gamma (cancelled) and index 1 is
        // alpha (deleted).
        rule.onAllNodesWithText("Delete")[2].performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onAllNodesWithText("Delete")[1].performClick()
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // titles() ignores the new chat's title, leaving gamma and beta.
        rule.until { titles() == listOf("gamma", "beta") }
        runBlocking {
            assertNull(repo.getSession(alpha))
            // Deleting a session also removes its messages.
            assertTrue(repo.messagesNow(alpha).isEmpty())
            assertNotNull(repo.getSession(beta))
        }
    }
}
