/*
 * Posts GitHub actions to the server's /api/github route and turns its JSON replies into repo
 * summaries or a connection status. invoke builds and sends the request through AuraHttp.postJson
 * and parses the reply. listRepos and testConnection call invoke, then read fields, treating
 * missing or JSON-null ones as defaults.
 */
package dev.aura.auradroid.data.network

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import javax.inject.Inject
import javax.inject.Singleton

// GitHub bridge: every call is posted as an action to /api/github on the
// server. Only read actions are wrapped here.
@Singleton
class GitHubBridge @Inject constructor(
    private val http: AuraHttp,
) {
    suspend fun invoke(
        endpoint: Endpoint,
        action: String,
        params: Map<String, String> = emptyMap(),
    ): JsonObject? {
        // Params are added after "action", so a param keyed "action" replaces it.
        val body = JsonObject().apply {
            addProperty("action", action)
            for ((k, v) in params) {
                addProperty(k, v)
            }
        }
        val raw = http.postJson(endpoint, "/api/github", body) ?: return null

        return try {
            // Malformed or non-object JSON throws here and is returned as null, just like no
            // response at all.
            JsonParser.parseString(raw).asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    suspend fun listRepos(endpoint: Endpoint): List<GitHubRepoSummary> {
        val root = invoke(endpoint, "list_repos") ?: return emptyList()
        // A missing or non-array "repos" field yields an empty list rather than an error.
        val arr = root.get("repos")?.takeIf(JsonElement::isJsonArray)?.asJsonArray ?: return emptyList()
        return arr.map { el ->
            val o = el.asJsonObject
            GitHubRepoSummary(
                fullName = o.get("full_name")?.takeIf { !it.isJsonNull }?.asString ?: "",
                `private` = o.get("private")?.takeIf { !it.isJsonNull }?.asBoolean ?: false,
                language = o.get("language")?.takeIf { !it.isJsonNull }?.asString,
                description = o.get("description")?.takeIf { !it.isJsonNull }?.asString,
            )
        }
    }

    suspend fun testConnection(endpoint: Endpoint): GitHubStatus {
        // This fixed error is used only for a missing or unparseable reply; a reply without "ok"
        // becomes ok=false, carrying any server error.
        val root = invoke(endpoint, "test_connection")
            ?: return GitHubStatus(ok = false, error = "No response from server")
        return GitHubStatus(
            ok = root.get("ok")?.takeIf { !it.isJsonNull }?.asBoolean ?: false,
            reposAccessible = root.get("reposAccessible")?.takeIf { !it.isJsonNull }?.asInt,
            error = root.get("error")?.takeIf { !it.isJsonNull }?.asString,
        )
    }
}
