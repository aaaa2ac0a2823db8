package dev.aura.auradroid.data.repository

/** A tool run waiting for the person's yes or no. */
data class PendingConfirm(val id: String, val toolName: String, val description: String)
