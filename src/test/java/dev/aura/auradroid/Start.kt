package dev.aura.auradroid

import android.app.Activity
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import androidx.test.espresso.Espresso.pressBackUnconditionally
import dev.aura.auradroid.stubs.FakeAndroidKeyStore
import java.io.File
import org.junit.Assume.assumeTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host as a phone would: the launcher entry of the manifest, with the
 * keystore stand-in installed. Then plays a steps file, one step a line:
 *   tap TEXT | toggle N (the Nth switch) | type LABEL=VALUE | wait TEXT | back | shot NAME   (# starts a comment)
 * mvn -q test -Dtest=Start -Dsteps=steps/start.steps   (screenshots land in target/shots/)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val ui = createEmptyComposeRule()

    @Test fun run() {
        val steps = System.getProperty("steps")
        assumeTrue("no -Dsteps=file", steps != null)
        FakeAndroidKeyStore.install()
        val ctx = getApplicationContext<android.content.Context>()
        ActivityScenario.launch<Activity>(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        for (line in File(steps!!).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val (cmd, arg) = (line.split(" ", limit = 2) + "").let { it[0] to it[1] }
            println("> $line")
            when (cmd) {
                "tap" -> ui.onAllNodesWithText(arg).onFirst().shown().performClick()
                "toggle" -> ui.onAllNodes(isToggleable())[arg.toInt() - 1].shown().performClick()
                "type" -> arg.split("=", limit = 2).let { (label, v) -> ui.onAllNodesWithText(label).onFirst().shown().performTextReplacement(v) }
                "wait" -> ui.waitUntil(10_000) { ui.onAllNodesWithText(arg, substring = true).fetchSemanticsNodes().isNotEmpty() }
                "back" -> pressBackUnconditionally()
                "shot" -> File("target/shots/$arg.png").apply { parentFile!!.mkdirs() }.outputStream().use {
                    ui.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                else -> error("unknown step: $line")
            }
            ui.waitForIdle()
        }
    }

    private fun SemanticsNodeInteraction.shown() = apply { runCatching { performScrollTo() } }
}
