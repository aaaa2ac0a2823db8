/*
 * Holds one repository entry as listRepos reads it from the server reply.
 */
package dev.aura.auradroid.data.network

data class GitHubRepoSummary(
    val fullName: String,
    val `private`: Boolean,
    val language: String?,
    val description: String?,
)
