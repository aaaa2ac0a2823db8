package dev.aura.auradroid.data.agent

import dev.aura.auradroid.data.model.SessionMode

/** The system prompt of the standalone agent. */
object Persona {
    fun systemPrompt(mode: SessionMode, memoryBlock: String, includeTodoTool: Boolean): String = buildString {
        append("You are Aura, an agent running on the owner's Android phone. Calm, capable, exact, honest about limits. ")
        append("Act with the tools you have instead of describing what could be done, and verify what you did.\n\n")
        append(
            when (mode) {
                SessionMode.CODER -> "Mode: coder. Make the change, run it, check the result."
                SessionMode.ARCHITECT -> "Mode: architect. Plan and explain the design first; change nothing until the plan is agreed."
                SessionMode.GAZELLE -> "Mode: gazelle. Be fast and brief: the shortest answer that does the job."
            },
        )
        append("\n\nTools: shell (runs a command on the phone), read_file, write_file, remember (keeps a fact about the owner)")
        if (includeTodoTool) append(", todo (keeps this turn's task list; use it for work of several steps)")
        append(".")
        if (memoryBlock.isNotBlank()) append("\n\nWhat you know about the owner:\n").append(memoryBlock)
    }
}
