/*
 * Streams chat replies from an OpenAI-compatible chat completions endpoint as Chunk values. If the
 * trimmed base URL equals LocalLlm.BASE, the call goes to LocalLlm, and the key and tools are not
 * used. Otherwise body and turn build a streaming JSON request and post it over OkHttp, and the
 * reply is read line by line as server-sent events. Text deltas pass through a ToolMarkupFilter
 * and are emitted as they arrive. Tool-call fragments are collected by index and emitted together
 * after the stream ends, followed by Done. Any failure yields a single Failed instead. check runs
 * the same path with a one-turn ping and returns only the failure message.
 */
package dev.aura.auradroid.data.standalone

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Media type for the JSON request body.
 */
private val JSON = "application/json; charset=utf-8".toMediaType()

/**
 * Talks to an OpenAI-compatible chat completions API, streaming the reply as [Chunk]s. The local
 * provider ([LocalLlm.BASE]) is handed to the on-device model instead.
 */
@Singleton
class DirectProvider @Inject constructor(private val local: LocalLlm) {
    // The read timeout applies to each read of the streamed body. A gap longer than 120 seconds
    // between bytes raises an IOException, which is reported as an unreachable provider.
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    fun stream(
        apiKey: String,
        baseUrl: String,
        model: String,
        system: String,
        history: List<Turn>,
        tools: List<ToolSpec>,
    ): Flow<Chunk> {
        if (baseUrl.trim() == LocalLlm.BASE) return local.stream(model, system, history)
        // All trailing slashes are trimmed from the base, so a base ending in "/" or "//" still
        // gets exactly one slash before chat/completions. The flow runs on Dispatchers.IO because
        // execute and readUtf8Line block.
        return flow {
            val request = Request.Builder()
                .url(baseUrl.trim().trimEnd('/') + "/chat/completions")
                .header("Authorization", "Bearer $apiKey")
                .post(body(model, system, history, tools).toString().toRequestBody(JSON))
                .build()
            val filter = ToolMarkupFilter()
            // Keyed by the tool-call index, so calls come out in index order. Each Triple collects
            // the id, the function name and the argument text, because a call arrives in fragments
            // spread over many deltas.
            val calls = sortedMapOf<Int, Triple<StringBuilder, StringBuilder, StringBuilder>>()
            // The try expression gives null when the stream was read to the end, or an error
            // message when it was not.
            val failure = try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@use errorOf(response.code, response.body?.string().orEmpty())
                    val source = response.body!!.source()
                    while (true) {
                        val line = source.readUtf8Line() ?: break
                        // Only server-sent event "data:" lines carry payloads; blank, comment and
                        // other field lines are skipped.
                        if (!line.startsWith("data:")) continue
                        val data = line.removePrefix("data:").trim()
                        // The "[DONE]" sentinel ends reading, even if more lines follow.
                        if (data == "[DONE]") break
                        // Lines with no choices or no delta are skipped. Malformed JSON or a wrong
                        // element type throws a RuntimeException, which the catch below turns into
                        // a failure message.
                        val delta = JsonParser.parseString(data).asJsonObject.getAsJsonArray("choices")
                            ?.firstOrNull()?.asJsonObject?.getAsJsonObject("delta") ?: continue
                        // Null content is ignored. The filter may hold text back, so an empty
                        // result from feed is not emitted.
                        delta.get("content")?.takeIf { !it.isJsonNull }?.asString?.let { text ->
                            filter.feed(text).takeIf { it.isNotEmpty() }?.let { emit(Chunk.Text(it)) }
                        }
                        delta.getAsJsonArray("tool_calls")?.forEach { el ->
                            val c = el.asJsonObject
                            // A fragment without an index is filed under 0, so such fragments
                            // merge into one call.
                            val slot = calls.getOrPut(c.get("index")?.asInt ?: 0) { Triple(StringBuilder(), StringBuilder(), StringBuilder()) }
                            c.get("id")?.takeIf { !it.isJsonNull }?.asString?.let { slot.first.append(it) }
                            c.getAsJsonObject("function")?.let { f ->
                                f.get("name")?.takeIf { !it.isJsonNull }?.asString?.let { slot.second.append(it) }
                                // Fields are appended in arrival order. For example, argument
                                // fragments {"a" and :1} join to {"a":1}.
                                f.get("arguments")?.takeIf { !it.isJsonNull }?.asString?.let { slot.third.append(it) }
                            }
                        }
                    }
                    null
                }
            } catch (e: IOException) {
                "Could not reach the provider: ${e.message}"
            } catch (e: RuntimeException) {
                "The provider sent a reply that could not be read: ${e.message}"
            }
            // Flushing happens before the failure check, so text the filter still holds is emitted
            // even when the stream then fails.
            filter.flush().takeIf { it.isNotEmpty() }?.let { emit(Chunk.Text(it)) }
            // On failure, no Calls and no Done follow the Failed chunk.
            if (failure != null) {
                emit(Chunk.Failed(failure))
                return@flow
            }
            if (calls.isNotEmpty()) {
                // An empty id becomes call_ plus the index; for example, index 2 gives "call_2".
                // Blank arguments become "{}", so every call has an arguments string.
                emit(Chunk.Calls(calls.map { (i, c) ->
                    ToolInvocation(c.first.toString().ifEmpty { "call_$i" }, c.second.toString(), c.third.toString().ifBlank { "{}" })
                }))
            }
            emit(Chunk.Done)
        }.flowOn(Dispatchers.IO)
    }

    /** Null when the provider answers with this key and model; else why not. */
    suspend fun check(apiKey: String, baseUrl: String, model: String): String? {
        // Remains null unless a Failed chunk is collected.
        var failure: String? = null
        // The empty system prompt is left out of the request because body skips blank prompts. No
        // tools are sent.
        stream(apiKey, baseUrl, model, "", listOf(Turn("user", "ping")), emptyList())
            .collect { if (it is Chunk.Failed) failure = it.message }
        return failure
    }

    // The error field may be an object with a message or a plain string. For example, 401 with
    // {"error":{"message":"bad key"}} gives "Provider error (401): bad key". Any parse problem
    // leaves only the code, as in "Provider error (500)".
    private fun errorOf(code: Int, raw: String): String {
        val message = runCatching {
            val o = JsonParser.parseString(raw).asJsonObject
            o.get("error")?.let { if (it.isJsonObject) it.asJsonObject.get("message")?.asString else it.asString }
        }.getOrNull()
        return "Provider error ($code)" + (message?.let { ": $it" } ?: "")
    }

    // Builds the request body: stream is always true, the system message comes first only when
    // non-blank, and the tools array is left out when the list is empty.
    private fun body(model: String, system: String, history: List<Turn>, tools: List<ToolSpec>) = JsonObject().apply {
        addProperty("model", model)
        addProperty("stream", true)
        add("messages", JsonArray().apply {
            if (system.isNotBlank()) add(JsonObject().apply { addProperty("role", "system"); addProperty("content", system) })
            history.forEach { add(turn(it)) }
        })
        if (tools.isNotEmpty()) add("tools", JsonArray().apply {
            tools.forEach { spec ->
                add(JsonObject().apply {
                    addProperty("type", "function")
                    add("function", JsonObject().apply {
                        addProperty("name", spec.name)
                        addProperty("description", spec.description)
                        add("parameters", spec.parameters)
                    })
                })
            }
        })
    }

    // A turn without images sends content as a plain string. With images, content becomes an array
    // with a text part first, where null text becomes "", then one image_url part per image.
    private fun turn(t: Turn) = JsonObject().apply {
        addProperty("role", t.role)
        if (t.images.isEmpty()) {
            addProperty("content", t.content)
        } else {
            add("content", JsonArray().apply {
                add(JsonObject().apply { addProperty("type", "text"); addProperty("text", t.content.orEmpty()) })
                t.images.forEach { image ->
                    add(JsonObject().apply {
                        addProperty("type", "image_url")
                        add("image_url", JsonObject().apply { addProperty("url", image) })
                    })
                }
            })
        }
        // tool_call_id and tool_calls are added only when the turn has them.
        t.toolCallId?.let { addProperty("tool_call_id", it) }
        if (t.toolCalls.isNotEmpty()) add("tool_calls", JsonArray().apply {
            t.toolCalls.forEach { call ->
                add(JsonObject().apply {
                    addProperty("id", call.id)
                    addProperty("type", "function")
                    add("function", JsonObject().apply { addProperty("name", call.name); addProperty("arguments", call.arguments) })
                })
            }
        })
    }
}
