package dev.aura.auradroid.data.network

/** The desktop's answer to a GitHub connection test. */
data class GitHubStatus(val ok: Boolean, val reposAccessible: Int? = null, val error: String? = null)
