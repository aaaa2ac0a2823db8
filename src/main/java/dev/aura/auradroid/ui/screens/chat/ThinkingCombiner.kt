package dev.aura.auradroid.ui.screens.chat

/** Thinking shows while either source reports it. */
internal class ThinkingCombiner {
    /**
     * This returns false only when both sources are false.
     */
    fun combine(localThinking: Boolean, remoteThinking: Boolean): Boolean =
        localThinking || remoteThinking
}
