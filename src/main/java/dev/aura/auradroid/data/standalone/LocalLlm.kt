/*
 * Runs on-device generation with MediaPipe LlmInference on model files kept in a models folder
 * under the app's external files directory. stream picks a file, loads or reuses a single cached
 * engine, and flattens the system prompt and history into one text prompt. It then forwards
 * partial results as Chunk.Text, ending with Done, or with Failed when no file is found or loading
 * or generation throws. Only one engine is held at a time; switching files closes the previous one
 * first.
 */
package dev.aura.auradroid.data.standalone

import android.content.Context

import com.google.mediapipe.tasks.genai.llminference.LlmInference

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

@Singleton
class LocalLlm @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Absolute path of the model file the current engine was built from, used to decide whether it
     * can be reused.
     */
    private var loaded: String? = null
    private var engine: LlmInference? = null

    /**
     * Each access creates the folder if it is missing.
     */
    val dir: File get() = File(context.getExternalFilesDir(null), "models").also { it.mkdirs() }

    /**
     * Returns matching files sorted by name, or an empty list when the folder cannot be listed.
     */
    fun models(): List<File> =
        dir.listFiles { f -> f.extension in setOf("task", "litertlm", "bin") }?.sortedBy { it.name } ?: emptyList()

    private fun engineFor(file: File): LlmInference {
        // Reuses the engine only when the same absolute path is already loaded.
        if (loaded == file.absolutePath && engine != null) return engine!!
        // Closes the previous engine before a new one is created, so two engines are never kept.
        engine?.close()
        engine = null
        val opts = LlmInference.LlmInferenceOptions.builder()
            .setModelPath(file.absolutePath)
            .setMaxTokens(1024)
            .build()
        engine = LlmInference.createFromOptions(context, opts)
        loaded = file.absolutePath
        return engine!!
    }

    /**
     * Stream a single generation without tool calling.
     * History + system are flattened into one prompt; the result streams back chunk by chunk.
     */
    fun stream(model: String, system: String, history: List<Turn>): Flow<Chunk> = callbackFlow {
        // An unknown model name falls back to the first file by name instead of failing.
        val file = models().firstOrNull { it.name == model } ?: models().firstOrNull()
        if (file == null) {
            trySend(Chunk.Failed("No local model found. Put a .task or .litertlm file in ${dir.path}"))
            close(); return@callbackFlow
        }
        try {
            val llm = engineFor(file)
            val prompt = buildString {
                if (system.isNotBlank()) append(system).append("\n\n")
                for (t in history) {
                    // Turns with null content are skipped.
                    val c = t.content ?: continue
                    // Any role other than "assistant" is labelled User. For example, system "Be
                    // brief" with one user turn "hi" gives "Be brief\n\nUser: hi\nAura:".
                    append(if (t.role == "assistant") "Aura: " else "User: ").append(c).append("\n")
                }
                append("Aura:")
            }
            // Partial results arrive through this callback; the done flag sends Done and closes
            // the channel.
            llm.generateResponseAsync(prompt) { partial, done ->
                if (partial.isNotEmpty()) trySend(Chunk.Text(partial))
                if (done) { trySend(Chunk.Done); close() }
            }
        } catch (e: Throwable) {
            // Catches any Throwable from loading the engine or starting generation and reports it
            // as one Failed chunk.
            trySend(Chunk.Failed("Local model failed: ${e.message}")); close()
        }
        // Keeps the flow open until the generation callback or an error path closes the channel.
        awaitClose {}
    }.flowOn(Dispatchers.Default)

    /**
     * DirectProvider compares the trimmed base URL against this value to route requests here.
     */
    companion object { const val BASE = "local" }
}
