package dev.aura.auradroid.data.shell

import android.content.Context
import android.content.pm.PackageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.aura.auradroid.data.settings.ApprovalRepository
import dev.aura.auradroid.ui.screens.settings.ShizukuStatus
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import rikka.shizuku.Shizuku

/** Where Shizuku stands on this phone. */
fun shizukuStatus(context: Context): ShizukuStatus {
    val installed = runCatching { context.packageManager.getPackageInfo(SHIZUKU_PACKAGE, 0) }.isSuccess
    return when {
        !installed -> ShizukuStatus.NOT_INSTALLED
        !runCatching { Shizuku.pingBinder() }.getOrDefault(false) -> ShizukuStatus.NOT_RUNNING
        Shizuku.checkSelfPermission() != PackageManager.PERMISSION_GRANTED -> ShizukuStatus.PERMISSION_NEEDED
        else -> ShizukuStatus.READY
    }
}

private const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"

/**
 * Runs commands with `sh -c` in a working directory that persists between commands. While
 * sandbox-out is off the directory stays inside the app's files. With Shizuku ready the command
 * runs as the shell user.
 */
@Singleton
class PhoneShell @Inject constructor(@ApplicationContext private val context: Context) {
    private val approvals = ApprovalRepository(context)
    private val root: File = context.filesDir.canonicalFile

    var cwd: File = root
        private set

    suspend fun run(command: String): ShellResult = withContext(Dispatchers.IO) {
        val script = "$command\n__rc=\$?\necho\necho \"$CWD_MARK\$(pwd)\"\nexit \$__rc"
        val process = if (shizukuStatus(context) == ShizukuStatus.READY) shizukuProcess(script) else
            ProcessBuilder("sh", "-c", script).directory(cwd).redirectErrorStream(true).start()
        process.outputStream.close()
        val reading = async { process.inputStream.bufferedReader().readText() }
        if (!process.waitFor(TIMEOUT_S, TimeUnit.SECONDS)) process.destroyForcibly()
        val raw = reading.await()
        val code = runCatching { process.exitValue() }.getOrDefault(-1)
        val at = raw.lastIndexOf(CWD_MARK)
        val output = (if (at >= 0) raw.substring(0, at) else raw).trimEnd()
        val moved = if (at >= 0) File(raw.substring(at + CWD_MARK.length).trim()).canonicalFile else cwd
        if (moved != cwd && !inside(moved) && !approvals.sandboxOut.first()) {
            val refused = "cd refused: ${moved.path} is outside the app's files. Turn on Sandbox out in Settings to leave them."
            return@withContext ShellResult(listOf(output, refused).filter { it.isNotEmpty() }.joinToString("\n"), 1, cwd)
        }
        cwd = moved
        ShellResult(output, code, cwd)
    }

    /** Whether [dir] is inside the app's own files. */
    fun inside(dir: File) = dir.path == root.path || dir.path.startsWith(root.path + File.separator)

    /** Shizuku's process call is hidden in its API; it is reached the way its own samples do. */
    private fun shizukuProcess(script: String): Process {
        val method = Shizuku::class.java.getDeclaredMethod("newProcess", Array<String>::class.java, Array<String>::class.java, String::class.java)
        method.isAccessible = true
        return method.invoke(null, arrayOf("sh", "-c", "exec 2>&1\n$script"), null, cwd.path) as Process
    }

    private companion object {
        const val CWD_MARK = "__AURA_CWD__="
        const val TIMEOUT_S = 60L
    }
}
