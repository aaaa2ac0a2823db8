/*
 * Pairs the app with a DesktopStub and then uses the stored token against it. @Before installs the
 * software keystore, clears the vault and creates two git repositories, "alpha" and "beta", under
 * a "projects" folder. It then starts the stub with code "123456" on a random free port. One test
 * pairs through the pairing screen, first with a wrong code and then the right one, and checks the
 * stored endpoint and the desktop's health and repo listings. The other pairs through
 * PairingViewModel, chats and runs a confirmed tool through the desktop, then restarts the stub to
 * check that the link reconnects.
 */
package dev.aura.auradroid.ui.screens.pairing

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.model.MessageRole
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.network.ConnState
import dev.aura.auradroid.data.network.Endpoint
import dev.aura.auradroid.data.network.GitHubBridge
import dev.aura.auradroid.data.security.TokenVault
import dev.aura.auradroid.data.settings.Appearance
import dev.aura.auradroid.stubs.FakeAndroidKeyStore
import dev.aura.auradroid.ui.navigation.AuraNavHost
import dev.aura.auradroid.ui.screens.chat.ChatViewModel
import dev.aura.auradroid.ui.theme.AuraTheme
import dev.aura.auradroid.ui.waitFor
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.DesktopStub

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var stub: DesktopStub
    private lateinit var vault: TokenVault

    @Before fun start() = runBlocking {
        FakeAndroidKeyStore.install()
        vault = TokenVault(rule.activity)
        vault.clearAll()
        val repos = tmp.newFolder("projects")
        // Needs a git executable on the path; waitFor here is Process.waitFor, which blocks until
        // each git init exits.
        for (name in listOf("alpha", "beta")) ProcessBuilder("git", "init", "-q", File(repos, name).path).start().waitFor()
        // A port below the ephemeral range, like the desktop's own: a reconnect attempt's local port never takes it.
        stub = (20_000..29_999).shuffled().firstNotNullOf { runCatching { DesktopStub.start(it, "123456", repos) }.getOrNull() }
    }

    @After fun stop() = stub.stop()

    @Test fun pairingStoresTheTokenThatTheDesktopThenAccepts() = runBlocking {
        lateinit var nav: NavHostController
        rule.activity.runOnUiThread {
            // nav is captured from the composition so the test can read the current route; the
            // graph starts at "pairing".
            rule.activity.setContent { nav = rememberNavController(); AuraTheme(Appearance()) { AuraNavHost(nav, "pairing") } }
        }
        rule.onNodeWithText("Host").performTextReplacement("127.0.0.1")
        rule.onNodeWithText("Port").performTextReplacement(stub.port().toString())
        rule.onNodeWithText("Pairing code").performTextReplacement("000000")
        rule.onNodeWithText("Pair").performClick()
        waitFor { rule.onAllNodesWithText("Invalid pairing code").fetchSemanticsNodes().isNotEmpty() }
        // A rejected code leaves no endpoint stored.
        assertNull(vault.endpointFlow.first())

        rule.onNodeWithText("Pairing code").performTextReplacement("123456")
        rule.onNodeWithText("Pair").performClick()
        // A successful pairing navigates to the "chat" route.
        waitFor { nav.currentDestination?.route == "chat" }
        val endpoint = vault.endpointFlow.first()!!
        assertEquals(Endpoint("127.0.0.1", stub.port()), endpoint)
        val http = AuraHttp(vault)
        // The health report names the project after the repos folder, "projects".
        assertEquals("projects", http.health(endpoint)?.project)
        val bridge = GitHubBridge(http)
        // Sorted because the listing order is not relied on.
        assertEquals(listOf("alpha", "beta"), bridge.listRepos(endpoint).map { it.fullName }.sorted())
        assertEquals(2, bridge.testConnection(endpoint).reposAccessible)
    }

    @Test fun chatRunsThroughThePairedDesktop() {
        var paired = false
        // The port is passed as text, as the form would supply it; the callback sets paired on
        // success.
        ViewModelProvider(rule.activity)[PairingViewModel::class.java].pair("127.0.0.1", "${stub.port()}", stub.code()) { paired = true }
        waitFor { paired }
        val chat = ViewModelProvider(rule.activity)[ChatViewModel::class.java]
        // Sends only after the link is up.
        waitFor { chat.connState.value == ConnState.Connected }
        chat.sendTaskText("hello")
        waitFor { chat.messages.value.any { it.role == MessageRole.ASSISTANT && "You said: hello" in it.content } }

        chat.sendTaskText("run: echo hi")
        waitFor { chat.pendingConfirm.value != null }
        chat.answerConfirm(true)
        // orEmpty treats a row without metadata as not matching.
        waitFor { chat.messages.value.any { it.role == MessageRole.TOOL && "COMPLETED" in it.metadata.orEmpty() } }

        // The desktop goes away and comes back: the link drops, then reconnects by itself.
        stub.stop()
        waitFor { chat.connState.value is ConnState.Reconnecting }
        // Same port, code and repos folder, so the stored endpoint and token stay valid;
        // reassigning stub also lets @After stop the new one.
        stub = DesktopStub.start(stub.port(), stub.code(), tmp.root.resolve("projects"))
        // A longer timeout than the default wait, to give the reconnect time to happen.
        waitFor(20_000) { chat.connState.value == ConnState.Connected }
    }
}
