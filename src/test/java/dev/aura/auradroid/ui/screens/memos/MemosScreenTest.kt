/*
 * Tests voice memos on MemosScreen through MemosViewModel. A ProviderStub does the transcription
 * and a DesktopStub (code "424242", temporary repos folder) receives synced memos. setUp must run
 * before recording: it stores an active custom provider pointing at the stub and pairs with the
 * desktop, keeping the returned token encrypted in the TokenVault. record writes the memo text as
 * the audio file's contents, and the tests expect the transcript to equal it. The tests check the
 * stored memo, its sync, opening it as a chat, and what happens on a refused key, a too-short
 * recording and an unreachable desktop.
 */
package dev.aura.auradroid.ui.screens.memos

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.network.Endpoint
import dev.aura.auradroid.data.security.TokenVault
import dev.aura.auradroid.data.settings.Appearance
import dev.aura.auradroid.stubs.FakeAndroidKeyStore
import dev.aura.auradroid.ui.theme.AuraTheme
import dev.aura.auradroid.ui.until
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.DesktopStub
import stubs.ProviderStub

@RunWith(RobolectricTestRunner::class)
class MemosScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val provider = ProviderStub.start(0, "test-key")
    private val desktop = DesktopStub.start(0, "424242", Files.createTempDirectory("repos").toFile())
    private lateinit var vault: TokenVault
    private lateinit var vm: MemosViewModel
    private var opened: Pair<String, String>? = null

    @Before fun start() {
        // Installed before the vault is constructed or used.
        FakeAndroidKeyStore.install()
        vault = TokenVault(rule.activity)
        // Starts each test from an empty vault.
        runBlocking { vault.clearAll() }
        rule.activity.runOnUiThread {
            // onOpenStream records the id and task it is given, so the test can check what opening
            // a memo as a chat passes on.
            rule.activity.setContent { AuraTheme(Appearance()) { MemosScreen(onBack = {}, onOpenStream = { id, task -> opened = id to task }) } }
        }
        vm = ViewModelProvider(rule.activity)[MemosViewModel::class.java]
    }

    @After fun stop() {
        provider.stop()
        desktop.stop()
    }

    /**
     * Saves the stub provider as active with the given key, then pairs with the desktop using its
     * code; getOrThrow fails the test if pairing fails. The first value of the pairing result is
     * encrypted and saved with the endpoint. A second call replaces the active provider.
     */
    private fun setUp(key: String) = runBlocking {
        vault.saveProvider("custom", vault.encrypt(key), activate = true, baseUrl = provider.baseUrl(), model = "stub-model")
        val endpoint = Endpoint("127.0.0.1", desktop.port(), false, null)
        val (iv, ct) = vault.encrypt(AuraHttp(vault).pair(endpoint, desktop.code()).getOrThrow().first)
        vault.save(endpoint, iv, ct)
    }

    /**
     * The 2_000 is the duration in milliseconds, which is asserted later as durationMs.
     */
    private fun record(text: String) =
        vm.finishRecording(File(rule.activity.cacheDir, "memo.m4a").apply { writeText(text) }, 2_000)

    private fun shown(text: String) = rule.until { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun transcribedMemoIsStoredSyncedAndOpensAsChat() {
        setUp("test-key")
        record("buy milk tomorrow")
        shown("buy milk tomorrow")
        // The synced copy reaches memos through Room after transcribing has already ended.
        rule.until { vm.memos.value.singleOrNull()?.synced == true }
        val memo = vm.memos.value.single()
        assertEquals("buy milk tomorrow" to 2_000L, memo.text to memo.durationMs)
        // The desktop stub's stored memos include one carrying this memo's id.
        assertTrue(desktop.memos().single().contains(memo.id))

        rule.onNodeWithText("Open as chat").performClick()
        rule.until { vm.memos.value.single().startedSessionId != null }
        // The callback received the session the memo started and the memo's text as the task.
        assertEquals(vm.memos.value.single().startedSessionId to "buy milk tomorrow", opened)
    }

    @Test fun failuresShowTheirMessageAndStoreNothing() {
        setUp("wrong-key")
        record("buy milk tomorrow")
        shown("Transcription failed")
        // A null file of 100 ms is expected to be rejected as too short.
        vm.finishRecording(null, 100)
        shown("Too short to keep")

        setUp("test-key")
        // The desktop is stopped before recording, so transcription still works but the sync
        // cannot reach it.
        desktop.stop()
        record("call the bank")
        shown("call the bank")
        // Waiting for transcription to end first ensures the list below is final.
        rule.until { !vm.transcribing.value }
        assertEquals(listOf("call the bank"), vm.memos.value.map { it.text })
        assertFalse(vm.memos.value.single().synced)
    }
}
