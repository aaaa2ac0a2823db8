package dev.aura.auradroid.ui

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import dev.aura.auradroid.data.security.TokenVault
import dev.aura.auradroid.stubs.FakeAndroidKeyStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import stubs.ProviderStub

/** Runs the main looper until [done] holds; work that resumes on Dispatchers.Main needs it. */
internal fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    assertTrue("timed out", done())
}

/** Waits until [condition] holds, idling Compose and the main looper before each look. */
internal fun ComposeTestRule.until(condition: () -> Boolean) = waitUntil(30_000) { waitForIdle(); condition() }

/** The app standalone against [stub] with [key]; [fresh] first clears what an earlier test left in the vault. */
internal fun useProvider(context: Context, stub: ProviderStub, key: String = "test-key", fresh: Boolean = true) = runBlocking {
    FakeAndroidKeyStore.install()
    val vault = TokenVault(context)
    if (fresh) vault.clearAll()
    vault.saveProvider("custom", vault.encrypt(key), activate = true, baseUrl = stub.baseUrl(), model = "stub-model")
}
