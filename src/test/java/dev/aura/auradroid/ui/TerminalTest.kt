/*
 * Checks through TerminalViewModel that cd persists between commands and stays inside the app's
 * files until sandbox-out is allowed.
 */
package dev.aura.auradroid.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.settings.ApprovalRepository
import dev.aura.auradroid.ui.screens.terminal.TerminalViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Runs [command] and returns the lines after its prompt. */
    private fun TerminalViewModel.exec(command: String): List<String> {
        val job = run(command)!!
        waitFor { job.isCompleted }
        // Returns the output lines after the last prompt; a command with no output and exit 0
        // gives an empty list.
        return lines.value.takeLastWhile { !it.isPrompt }.map { it.text }
    }

    @Test fun cdPersistsAndStaysInTheAppFilesUntilSandboxOut() {
        val approvals = ApprovalRepository(rule.activity)
        // Sandbox-out is stored by ApprovalRepository, so it is set explicitly here and reset at
        // the end.
        runBlocking { approvals.setSandboxOut(false) }
        val vm = ViewModelProvider(rule.activity)[TerminalViewModel::class.java]
        vm.exec("rm -rf x && mkdir x")
        vm.exec("cd x")
        assertTrue(vm.exec("pwd").single().endsWith("/x"))
        assertTrue(vm.lines.value.last { it.isPrompt }.text.endsWith("/x $ pwd"))

        // A refused cd prints a refusal and fails with exit 1, and the directory stays /x.
        val refused = vm.exec("cd /")
        assertTrue(refused.first().startsWith("cd refused"))
        assertEquals("exit 1", refused.last())
        assertTrue(vm.exec("pwd").single().endsWith("/x"))

        runBlocking { approvals.setSandboxOut(true) }
        vm.exec("cd /")
        assertEquals(listOf("/"), vm.exec("pwd"))
        // A subshell exiting with 3 prints nothing, so the only line is the exit line.
        assertEquals(listOf("exit 3"), vm.exec("(exit 3)"))
        runBlocking { approvals.setSandboxOut(false) }
    }
}
