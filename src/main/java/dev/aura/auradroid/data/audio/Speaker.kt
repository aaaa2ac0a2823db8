package dev.aura.auradroid.data.audio

import android.content.Context
import android.speech.tts.TextToSpeech
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Reads replies aloud with the phone's text-to-speech engine. */
@Singleton
class Speaker @Inject constructor(@ApplicationContext private val context: Context) {
    private var tts: TextToSpeech? = null
    private var ready = false
    private var queued: String? = null

    fun speak(text: String) {
        if (tts == null) tts = TextToSpeech(context) { status ->
            ready = status == TextToSpeech.SUCCESS
            queued?.takeIf { ready }?.let { say(it) }
            queued = null
        }
        if (ready) say(text) else queued = text
    }

    fun stop() {
        queued = null
        tts?.stop()
    }

    private fun say(text: String) {
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "aura-reply")
    }
}
