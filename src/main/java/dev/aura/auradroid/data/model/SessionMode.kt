package dev.aura.auradroid.data.model

/** How the agent works in a session; the Persona prompt follows it. */
enum class SessionMode { CODER, ARCHITECT, GAZELLE }
