/*
 * Holds the text output, exit code and working directory of a shell command.
 */
package dev.aura.auradroid.data.shell

import java.io.File

data class ShellResult(val output: String, val exitCode: Int, val cwd: File)
