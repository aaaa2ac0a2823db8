package dev.aura.auradroid.data.agent

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.aura.auradroid.data.memory.AgentMemory
import dev.aura.auradroid.data.settings.ApprovalRepository
import dev.aura.auradroid.data.shell.PhoneShell
import dev.aura.auradroid.data.standalone.ToolSpec
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** The tools the standalone agent has on the phone. */
@Singleton
class PhoneTools @Inject constructor(
    @ApplicationContext private val context: Context,
    private val shell: PhoneShell,
    private val memory: AgentMemory,
    private val approvals: ApprovalRepository,
) {
    private val todos = mutableListOf<String>()

    /** A turn starts with an empty todo list. */
    fun newTurn() = synchronized(todos) { todos.clear() }

    fun specs(): List<ToolSpec> = listOf(
        spec("shell", "Run a shell command on the phone in the terminal's current directory.", "command" to "The command line"),
        spec("read_file", "Read a text file. Relative paths are inside the app's files.", "path" to "File path"),
        spec("write_file", "Write a text file, replacing it. Relative paths are inside the app's files.", "path" to "File path", "content" to "The whole new text"),
        spec("remember", "Keep a fact about the owner for later conversations.", "fact" to "The fact, one sentence"),
        spec("todo", "Replace this turn's task list; one task a line, done ones start with [x].", "items" to "The tasks, one a line"),
    )

    /** The one line a person reads before approving. */
    fun describe(name: String, arguments: String): String {
        val args = parse(arguments)
        return when (name) {
            "shell" -> "Run: ${args.str("command")}"
            "read_file" -> "Read ${args.str("path")}"
            "write_file" -> "Write ${args.str("path")}"
            "remember" -> "Remember: ${args.str("fact")}"
            "todo" -> "Update the task list"
            else -> "$name $arguments"
        }
    }

    /** Tools that change something on the phone or in memory ask first. */
    fun needsApproval(name: String, arguments: String): Boolean = name in setOf("shell", "write_file", "remember")

    suspend fun run(name: String, arguments: String, sessionId: String?): ToolOutcome {
        val args = parse(arguments)
        return when (name) {
            "shell" -> shell.run(args.str("command")).let {
                ToolOutcome(it.output.ifBlank { "(no output)" } + if (it.exitCode != 0) "\n(exit ${it.exitCode})" else "", failed = it.exitCode != 0)
            }
            "read_file" -> withContext(Dispatchers.IO) {
                val file = resolve(args.str("path")) ?: return@withContext outside(args.str("path"))
                if (!file.isFile) ToolOutcome("No such file: ${file.path}", failed = true) else ToolOutcome(file.readText().take(MAX_READ))
            }
            "write_file" -> withContext(Dispatchers.IO) {
                val file = resolve(args.str("path")) ?: return@withContext outside(args.str("path"))
                file.parentFile?.mkdirs()
                file.writeText(args.str("content"))
                ToolOutcome("Wrote ${file.length()} bytes to ${file.path}")
            }
            "remember" -> ToolOutcome("Remembered: " + memory.add(args.str("fact"), "agent", sessionId).text)
            "todo" -> synchronized(todos) {
                todos.clear()
                todos += args.str("items").lines().filter { it.isNotBlank() }
                ToolOutcome(todos.joinToString("\n").ifEmpty { "(empty list)" })
            }
            else -> ToolOutcome("Unknown tool: $name", failed = true)
        }
    }

    /** Null when the path leaves the app's files while sandbox-out is off. */
    private suspend fun resolve(path: String): File? {
        val file = File(path).let { if (it.isAbsolute) it else File(context.filesDir, path) }.canonicalFile
        return file.takeIf { shell.inside(it) || approvals.sandboxOut.first() }
    }

    private fun outside(path: String) =
        ToolOutcome("$path is outside the app's files. Sandbox out is off in Settings.", failed = true)

    private fun parse(arguments: String): JsonObject =
        runCatching { JsonParser.parseString(arguments).asJsonObject }.getOrDefault(JsonObject())

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun spec(name: String, description: String, vararg params: Pair<String, String>) = ToolSpec(
        name, description,
        JsonObject().apply {
            addProperty("type", "object")
            add("properties", JsonObject().apply {
                params.forEach { (key, text) -> add(key, JsonObject().apply { addProperty("type", "string"); addProperty("description", text) }) }
            })
            add("required", JsonArray().apply { params.forEach { add(it.first) } })
        },
    )

    private companion object {
        const val MAX_READ = 20_000
    }
}
