/*
 * Drives MainActivity's chat screen through Compose semantics under Robolectric, against a
 * ProviderStub that each test instance starts with "test-key". JUnit builds a new instance per
 * test, so every test gets its own stub: the @Before method points the activity at it and the
 * @After method stops it. The tests type into the composer, tap controls found by their labels,
 * and then wait until an expected text appears. They cover a markdown reply followed by a
 * confirmed tool run, a refused attachment, hold-to-talk dictation through Robolectric's speech
 * recognizer shadow, and pinning a reply.
 */
package dev.aura.auradroid.ui.screens.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import dev.aura.auradroid.MainActivity
import dev.aura.auradroid.ui.useProvider
import dev.aura.auradroid.ui.waitFor
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import stubs.ProviderStub

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val stub = ProviderStub.start(0, "test-key")

    @Before fun standalone() = useProvider(rule.activity, stub)

    @After fun stop() = stub.stop()

    /**
     * Counts the nodes whose text equals the given text, or only contains it when substring is
     * true; this is 0 when nothing matches, so await waits until at least one node shows the text.
     */
    private fun count(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().size

    private fun await(text: String, substring: Boolean = false) = waitFor { count(text, substring) > 0 }

    private fun send(text: String) {
        // onNode requires exactly one match, so the screen must have a single editable field when
        // this runs.
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithText("Send").performClick()
    }

    @Test fun markdownReplyThenConfirmedTool() {
        send("Plan:\n1. **alpha**\n2. beta")
        // An exact match on "alpha" needs a node whose whole text is the bold item; the user's own
        // bubble holds the full raw message, so it does not count.
        await("alpha")
        send("shell: echo hi")
        // The test expects the "shell:" message to ask for confirmation before the tool runs;
        // COMPLETED is then looked for as part of a longer text.
        await("Confirm")
        rule.onNodeWithText("Confirm").performClick()
        await("COMPLETED", substring = true)
    }

    @Test fun unsupportedFileIsRefusedWithItsReason() {
        // Three arbitrary bytes under a .bin name, which the screen is expected to refuse with the
        // quoted reason.
        val file = File(rule.activity.filesDir, "blob.bin").apply { writeBytes(byteArrayOf(0, 1, 2)) }
        rule.onNodeWithText("Attach file").performClick()
        val shadow = shadowOf(rule.activity)
        // The click must come first: it launches the picker, and this fetches that launch and
        // answers it with RESULT_OK and the file's URI, so the screen's result callback runs.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        await("blob.bin: only images and text files can be attached", substring = true)
    }

    @Test fun dictationFillsComposerAndErrorEndsIt() {
        // The permission grant and the resolvable RecognitionService entry let the screen find a
        // recognizer to start.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(
            Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech"; name = "Recognizer" } },
        )
        // Only down is sent, so the press stays held until the later up().
        rule.onNodeWithText("Hold to talk").performTouchInput { down(center) }
        await("Listening…")
        // Delivers a recognition result to the recognizer the screen created, as if speech had
        // been heard.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
            .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("open the pod bay")) })
        await("open the pod bay")
        // The result came while held: releasing ends dictation.
        rule.onNodeWithText("Listening…").performTouchInput { up() }
        await("Hold to talk")

        rule.onNodeWithText("Hold to talk").performTouchInput { down(center) }
        await("Listening…")
        // A second press makes a new recognizer, so the latest one is fetched again instead of
        // reusing the first.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        await("Speech recognition needs the network")
        // Releases the press to finish the gesture after the error message appears.
        rule.onNodeWithText("Hold to talk").performTouchInput { up() }
    }

    @Test fun pinAndUnpinAReply() {
        val reply = "You said: pin me (2 words)"
        send("pin me")
        await(reply)
        rule.onNodeWithText("Pin").performClick()
        // Pinning shows a second copy of the reply, so the exact-text count goes from 1 to 2 (the
        // stub's echo of "pin me" counts 2 words).
        waitFor { count(reply) == 2 }
        rule.onAllNodesWithText("Unpin").onFirst().performClick()
        // After unpinning, the copy is gone and the single reply shows one Pin control again.
        waitFor { count(reply) == 1 && count("Pin") == 1 }
    }
}
