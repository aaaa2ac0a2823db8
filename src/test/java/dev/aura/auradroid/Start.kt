/*
 * Drives the installed app from a plain-text script so that flows can be replayed and
 * screenshotted without a device. It first prepares the host, then launches the manifest's
 * launcher activity. It then reads the steps file, skipping blank and # lines, and runs each step
 * against whatever Compose content is on screen, idling after every step.
 */
package dev.aura.auradroid

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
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
import androidx.compose.ui.test.performTouchInput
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSpeechRecognizer

/**
 * Starts the app in its host as a phone would: the launcher entry of the manifest, with the
 * keystore stand-in installed, the microphone allowed and a speech service present. Then plays a steps file, one step a line:
 *   tap TEXT | toggle N (the Nth switch) | type LABEL=VALUE | wait TEXT | back | shot NAME   (# starts a comment)
 *   hold TEXT | release TEXT (press and let go) | hear WORDS (the speech service recognizes WORDS)
 * mvn -q test -Dtest=Start -Dsteps=steps/start.steps   (screenshots land in target/shots/)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val ui = createEmptyComposeRule()

    @Test fun run() {
        // Without -Dsteps the test is skipped rather than failed, so an ordinary test run passes
        // over it.
        val steps = System.getProperty("steps")
        assumeTrue("no -Dsteps=file", steps != null)
        FakeAndroidKeyStore.install()
        val ctx = getApplicationContext<Application>()
        shadowOf(ctx).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Registers one service for the recognition interface so the package manager reports a
        // speech service; hear later feeds results to the most recent recognizer.
        shadowOf(ctx.packageManager).addResolveInfoForIntent(
            Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "Recognizer" } },
        )
        // The !! fails the test at once if the package has no launcher intent.
        ActivityScenario.launch<Activity>(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        for (line in File(steps!!).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            // Appending an empty string gives one-word steps an argument, so back becomes back
            // plus an empty string. The split stops at the first space, so tap Save all taps the
            // text Save all.
            val (cmd, arg) = (line.split(" ", limit = 2) + "").let { it[0] to it[1] }
            println("> $line")
            // toggle counts from 1 among toggleable nodes. type splits at the first =, so the
            // value may itself contain =. wait polls for up to 10 s for a substring. hold and
            // release skip the scroll, so their target must already be on screen. An unknown word
            // ends the run with an error.
            when (cmd) {
                "tap" -> ui.onAllNodesWithText(arg).onFirst().shown().performClick()
                "toggle" -> ui.onAllNodes(isToggleable())[arg.toInt() - 1].shown().performClick()
                "type" -> arg.split("=", limit = 2).let { (label, v) -> ui.onAllNodesWithText(label).onFirst().shown().performTextReplacement(v) }
                "wait" -> ui.waitUntil(10_000) { ui.onAllNodesWithText(arg, substring = true).fetchSemanticsNodes().isNotEmpty() }
                "hold" -> ui.onAllNodesWithText(arg).onFirst().performTouchInput { down(center) }
                "release" -> ui.onAllNodesWithText(arg).onFirst().performTouchInput { up() }
                "hear" -> shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                    .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(arg)) })
                "back" -> pressBackUnconditionally()
                "shot" -> File("target/shots/$arg.png").apply { parentFile!!.mkdirs() }.outputStream().use {
                    // PNG is lossless, so the quality argument has no effect; the folder is
                    // created on first use.
                    ui.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                else -> error("unknown step: $line")
            }
            // Idles Compose after every step so that the next step sees a settled UI.
            ui.waitForIdle()
        }
    }

    /**
     * Scrolls the node into view when it sits in a scrolling container. Elsewhere the scroll
     * throws, and runCatching lets the step go on unchanged.
     */
    private fun SemanticsNodeInteraction.shown() = apply { runCatching { performScrollTo() } }
}
