/*
 * Checks that each listed route opens inside MainActivity and shows a piece of its expected text,
 * using Robolectric.
 */
package dev.aura.auradroid

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import dev.aura.auradroid.data.settings.Appearance
import dev.aura.auradroid.ui.navigation.AuraNavHost
import dev.aura.auradroid.ui.theme.AuraTheme
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun everyRouteOpensInMainActivity() {
        lateinit var nav: NavHostController
        rule.activity.runOnUiThread {
            // Replaces the activity's content with a fresh nav host so the test holds its
            // controller; AuraTheme gets a default Appearance.
            rule.activity.setContent { nav = rememberNavController(); AuraTheme(Appearance()) { AuraNavHost(nav) } }
        }
        rule.waitForIdle()
        // A linked map visits the routes in this order, and each one is navigated on top of the
        // last without going back.
        val expected = linkedMapOf(
            "chat" to "New chat", "sessions" to "Sessions", "local" to "Local", "terminal" to "Terminal",
            "memos" to "Memos", "settings" to "Settings", "memory" to "Memory", "triggers" to "Triggers", "pairing" to "Pair",
        )
        for ((route, text) in expected) {
            rule.runOnUiThread { nav.navigate(route) }
            rule.waitForIdle()
            // The match is by substring, so the text may sit inside longer text; the route name
            // labels any failure.
            assertTrue(route, rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty())
        }
    }
}
