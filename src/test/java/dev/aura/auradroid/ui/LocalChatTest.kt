/*
 * Exercises LocalChatViewModel against its model folder: first with no model, then with a good
 * file, then an empty file that fails to load, and finally switching back to the good one.
 */
package dev.aura.auradroid.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.ui.screens.local.LocalChatViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalChatTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Returns the reply to this send, or null when the last turn is the user's own because the
     * send failed.
     */
    private fun LocalChatViewModel.say(text: String): String? {
        val job = send(text)!!
        waitFor { job.isCompleted }
        return turns.value.last().takeIf { it.role == "assistant" }?.content
    }

    @Test fun streamsFromTheChosenModelFile() {
        val vm = ViewModelProvider(rule.activity)[LocalChatViewModel::class.java]
        val dir = File(vm.dir)
        // Empties the model folder so the test starts with no models.
        dir.listFiles()?.forEach { it.delete() }
        vm.refresh()
        assertNull(vm.say("hi"))
        assertEquals("No local model found. Put a .task or .litertlm file in ${dir.path}", vm.error.value)

        File(dir, "a.task").writeText("weights")
        // An empty file is still listed as a model; it fails only when it is loaded.
        File(dir, "empty.task").createNewFile()
        vm.refresh()
        assertEquals(listOf("a.task", "empty.task"), vm.models.value)
        assertEquals("You said: hello (a.task)", vm.say("hello"))
        assertNull(vm.error.value)

        vm.pick("empty.task")
        assertNull(vm.say("again"))
        assertTrue(vm.error.value!!.startsWith("Local model failed: Model file is empty"))
        // A failed load must not leave the earlier model unusable.
        vm.pick("a.task")
        assertEquals("You said: back (a.task)", vm.say("back"))
        // Failed sends keep the user turn without a reply: hi gives user; hello gives user,
        // assistant; again gives user; back gives user, assistant.
        assertEquals(listOf("user", "user", "assistant", "user", "user", "assistant"), vm.turns.value.map { it.role })
    }
}
