/*
 * Records microphone audio into an m4a file in the app cache and uploads a finished file to the
 * saved provider's transcription endpoint, returning the recognized text. start() opens a
 * MediaRecorder kept in the recorder field. stop() ends it and publishes the file as lastAudio,
 * while discard() throws it away. transcribe() posts any audio file using the standalone
 * credentials from TokenVault. level() reads amplitude only while a recorder is live.
 */
package dev.aura.auradroid.data.audio

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import com.google.gson.JsonParser
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.aura.auradroid.data.security.TokenVault
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Voice memos via the OpenAI-compatible `/audio/transcriptions` endpoint. A memo is
 * recorded as AAC/m4a and uploaded for transcription.
 */
@Singleton
class Transcriber @Inject constructor(
    @ApplicationContext private val context: Context,
    private val vault: TokenVault,
) {
    /**
     * Non-null only between a successful start() and the next stop(), discard() or start().
     */
    private var recorder: MediaRecorder? = null
    /**
     * The file the current recording writes to. It is cleared by stop() or discard().
     */
    private var file: File? = null
    var lastAudio: File? = null
        private set
    /**
     * callTimeout bounds the whole call, including the upload and the response read, to 120
     * seconds.
     */
    private val client = OkHttpClient.Builder().callTimeout(120, TimeUnit.SECONDS).build()

    /** Can this provider transcribe? Only when a standalone key is saved. */
    suspend fun available(): Boolean = vault.loadStandalone()?.apiKey?.isNotBlank() == true

    /** Current input level, 0f..1f. */
    fun level(): Float = try {
        ((recorder?.maxAmplitude ?: 0) / 12_000f).coerceIn(0f, 1f)
    } catch (_: Exception) { 0f }

    @Throws(IOException::class)
    fun start() {
        // Releases any recorder left from an earlier start(), so only one recorder holds the
        // microphone.
        stopQuietly()
        val out = File(context.cacheDir, "memo-${System.currentTimeMillis()}.m4a")
        val recorder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        // MediaRecorder needs this order: audio source, then output format, then encoder settings
        // and output file, then prepare().
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setAudioChannels(1)
        // Mono 16 kHz audio at 32 kbps comes to about 4,000 bytes per second.
        recorder.setAudioSamplingRate(16_000)
        recorder.setAudioEncodingBitRate(32_000)
        recorder.setOutputFile(out.absolutePath)
        try {
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            // The field doesn't hold it yet, so stopQuietly() can't release it.
            recorder.release()
            throw e
        }
        // The fields are assigned only after start succeeded, so a failed start leaves recorder
        // null.
        this.recorder = recorder
        file = out
    }

    fun stop(): File? {
        val out = file
        // stop() throws when no valid audio was captured. The partial file is then deleted and
        // file is nulled, so the line below sets lastAudio to null.
        try { recorder?.stop() } catch (_: Exception) { out?.delete(); file = null }
        stopQuietly()
        lastAudio = file ?: out?.takeIf { it.exists() }
        file = null                              // recorder file is settled; lastAudio keeps the finished recording
        // Returns null for files of 1,500 bytes or less (about 0.4 s at 4,000 B/s), even though
        // lastAudio still points to them.
        return lastAudio?.takeIf { it.exists() && it.length() > 1_500 }
    }

    fun discard() {
        stopQuietly()
        // Deletes only the in-progress file. A recording already published as lastAudio stays.
        file?.delete()
        file = null
    }

    private fun stopQuietly() {
        // Errors from release() are swallowed so that start(), stop() and discard() never throw
        // from cleanup.
        try { recorder?.release() } catch (_: Exception) {}
        recorder = null
    }

    suspend fun transcribe(audio: File): Result<String> = withContext(Dispatchers.IO) {
        val creds = vault.loadStandalone()
            ?: return@withContext Result.failure(IllegalStateException("No provider key saved"))
        // Trailing slashes are trimmed, so ".../v1/" and ".../v1" both produce
        // ".../v1/audio/transcriptions".
        val base = creds.baseUrl.trim().trimEnd('/')
        // Groq uses its own Whisper model id; everything else gets the default one.
        val model = if (base.contains("groq")) "whisper-large-v3-turbo" else "whisper-1"
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("model", model)
            .addFormDataPart("response_format", "json")
            .addFormDataPart("file", audio.name, audio.asRequestBody("audio/mp4".toMediaType()))
            .build()
        val request = Request.Builder()
            .url("$base/audio/transcriptions")
            .header("Authorization", "Bearer ${creds.apiKey}")
            .post(body)
            .build()
        try {
            // execute() blocks, which is why this runs on Dispatchers.IO. use closes the response
            // on every path.
            client.newCall(request).execute().use { response ->
                val raw = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    return@withContext Result.failure(IllegalStateException(
                        "Transcription failed (${response.code}). This provider may not offer speech-to-text."))
                }
                // A missing "text" field becomes empty and reports "Nothing was heard". A body
                // that is not a JSON object throws and is caught below.
                val text = (JsonParser.parseString(raw).asJsonObject.get("text")?.asString ?: "").trim()
                if (text.isEmpty()) Result.failure(IllegalStateException("Nothing was heard"))
                else Result.success(text)
            }
        } catch (e: Exception) {
            // Every exception, including JSON parse errors, is reported with this "could not
            // reach" message.
            Result.failure(IllegalStateException("Could not reach the provider: ${e.message}"))
        }
    }
}
