/*
 * Hosts MemoryScreen directly and reads the activity's MemoryViewModel to check that the memory
 * facts start as AuraMemorySeed.INITIAL_FACTS. It then deletes the first fact through the
 * confirmation dialog and adds a tagged one. A second Room handle on the same "aura.db" file then
 * shows that the edits persisted without reseeding. Through AgentMemory, it also checks that the
 * new fact appears in the prompt block and in the system prompt.
 */
package dev.aura.auradroid.ui.screens.memory

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.agent.Persona
import dev.aura.auradroid.data.local.AuraDatabase
import dev.aura.auradroid.data.memory.AgentMemory
import dev.aura.auradroid.data.memory.AuraMemorySeed
import dev.aura.auradroid.data.model.SessionMode
import dev.aura.auradroid.data.settings.Appearance
import dev.aura.auradroid.ui.theme.AuraTheme
import dev.aura.auradroid.ui.until
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemoryScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun seededOnceEditedOnScreenAndAddedFactReachesThePrompt() {
        // setContent has to run on the UI thread; it replaces MainActivity's own content with the
        // memory screen.
        rule.activity.runOnUiThread { rule.activity.setContent { AuraTheme(Appearance()) { MemoryScreen(onBack = {}) } } }
        val vm = ViewModelProvider(rule.activity)[MemoryViewModel::class.java]
        val seed = AuraMemorySeed.INITIAL_FACTS.map { it.text }
        // For seed [a, b, c] the expected list is [b, c, "Prefers tea over coffee"]: the first
        // fact deleted, the new one last.
        val edited = seed.drop(1) + "Prefers tea over coffee"
        rule.until { vm.memories.value.isNotEmpty() }
        assertEquals(seed, vm.memories.value.map { it.text })

        rule.onAllNodesWithText("Delete")[0].performClick()
        // The dialog's confirm button is also labelled Delete, so the isDialog ancestor filter
        // tells it apart from the row buttons.
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithText("Fact").performTextInput("Prefers tea over coffee")
        rule.onNodeWithText("Tag").performTextInput("taste")
        rule.onNodeWithText("Add").performClick()
        rule.until { vm.memories.value.map { it.text } == edited }

        // Opens the file the app already wrote, with the same seed callback; the equality below
        // fails if reopening seeds the facts a second time.
        val reopened = Room.databaseBuilder(rule.activity, AuraDatabase::class.java, "aura.db")
            .addCallback(AuraDatabase.SeedCallback).build()
        val memory = AgentMemory(reopened.memoryDao())
        runBlocking {
            assertEquals(edited, memory.memories.first().map { it.text })
            val block = memory.promptBlock()
            // Each fact appears as "- [tag] text" in the block.
            assertTrue(block.contains("- [taste] Prefers tea over coffee"))
            assertTrue(Persona.systemPrompt(SessionMode.CODER, block, false).contains("Prefers tea over coffee"))
        }
    }
}
