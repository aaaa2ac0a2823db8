/*
 * Drives the settings screen through AuraNavHost, starting at the "settings" route. In the
 * standalone provider editor, a key the ProviderStub refuses must leave the vault empty, while an
 * accepted key is stored with its URL and model. The test then switches to the local provider and
 * back to the saved one, which should restore the stored key. A second test picks a theme mode and
 * palette on screen and reads them back through the view model and a fresh AppearanceRepository.
 * openSettings must run before any field is typed into.
 */
package dev.aura.auradroid.ui.screens.settings

import androidx.activity.compose.setContent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.rememberNavController
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.data.security.StandaloneCredentials
import dev.aura.auradroid.data.security.TokenVault
import dev.aura.auradroid.data.settings.Appearance
import dev.aura.auradroid.data.settings.AppearanceRepository
import dev.aura.auradroid.data.settings.ThemeMode
import dev.aura.auradroid.data.settings.ThemePalette
import dev.aura.auradroid.stubs.FakeAndroidKeyStore
import dev.aura.auradroid.ui.navigation.AuraNavHost
import dev.aura.auradroid.ui.theme.AuraTheme
import dev.aura.auradroid.ui.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ProviderStub

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun openSettings() {
        rule.activity.runOnUiThread {
            rule.activity.setContent { AuraTheme(Appearance()) { AuraNavHost(rememberNavController(), "settings") } }
        }
        // Lets the new composition settle before the test looks for nodes.
        rule.waitForIdle()
    }

    /**
     * Checks once without waiting; callers wrap it in waitFor where the text appears later.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Scrolls first because the field may be off screen in the settings list.
     */
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    @Test fun standaloneEditorStoresOnlyAKeyTheProviderTakes() = runBlocking {
        FakeAndroidKeyStore.install()
        val vault = TokenVault(rule.activity)
        vault.clearAll()
        val stub = ProviderStub.start(0, "test-key")
        try {
            openSettings()
            // Clicks the first toggleable node on the screen before the fields are typed.
            rule.onAllNodes(isToggleable()).onFirst().performClick()
            type("Model", "stub-model")
            type("Base URL", stub.baseUrl())
            type("API key", "wrong-key")
            rule.onNodeWithText("Save").performScrollTo().performClick()
            waitFor { shown("Invalid API key") }
            assertTrue(vault.savedProvidersFlow.first().isEmpty())
            // A refused key leaves no saved provider and no standalone credentials.
            assertNull(vault.loadStandalone())

            type("API key", "test-key")
            rule.onNodeWithText("Save").performScrollTo().performClick()
            waitFor { shown("stored on device") }
            assertTrue(shown(stub.baseUrl()) && shown("stub-model") && shown("Custom"))
            assertEquals(StandaloneCredentials("test-key", stub.baseUrl(), "stub-model"), vault.loadStandalone())
            // After the accepted save, the vault's saved-provider set is exactly {"openrouter"}.
            assertEquals(setOf("openrouter"), vault.savedProvidersFlow.first())

            // The local provider needs no key and keeps none; picking the saved one again restores its key.
            for ((pick, shows) in listOf("Local (On-Device)" to "none", "OpenRouter  \u00b7 saved" to "stored on device")) {
                rule.onNodeWithText("Edit").performScrollTo().performClick()
                rule.onNodeWithText(pick).performScrollTo().performClick()
                // Only the saved provider gets a base URL typed; the local one is saved as picked.
                if (shows != "none") type("Base URL", stub.baseUrl())
                rule.onNodeWithText("Save").performScrollTo().performClick()
                waitFor { shown(shows) }
            }
            assertEquals("test-key", vault.loadStandalone()?.apiKey)
            // Activating a saved provider with no URL or model given takes the ones stored with it.
            vault.saveProvider("local", null, activate = true)
            val (url, model) = vault.providerSettings("local")
            // The local provider is expected to come back with an empty key and the URL and model
            // stored for it.
            assertEquals(StandaloneCredentials("", url!!, model!!), vault.loadStandalone())
        } finally {
            stub.stop()
        }
    }

    @Test fun appearanceChoicesAreStoredAndReadBack() = runBlocking {
        val repo = AppearanceRepository(rule.activity)
        // Starts from SYSTEM and NATURE, so the Dark and OLED Black clicks below are real changes.
        repo.setThemeMode(ThemeMode.SYSTEM)
        repo.setPalette(ThemePalette.NATURE)
        val vm = ViewModelProvider(rule.activity)[SettingsViewModel::class.java]
        // The screen is opened only after the view model reports Shizuku as NOT_INSTALLED.
        waitFor { vm.uiState.value.shizukuStatus == ShizukuStatus.NOT_INSTALLED }
        openSettings()
        rule.onNodeWithText("Dark").performScrollTo().performClick()
        rule.onNodeWithText("OLED Black").performScrollTo().performClick()
        waitFor { vm.uiState.value.appearance.let { it.themeMode == ThemeMode.DARK && it.palette == ThemePalette.OLED } }
        // A separate repository instance reads OLED, so the choice was persisted and not only held
        // in the view model.
        assertEquals(ThemePalette.OLED, repo.appearance.first().palette)
    }
}
