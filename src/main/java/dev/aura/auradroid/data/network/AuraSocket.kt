package dev.aura.auradroid.data.network

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** The chat link to the paired desktop; it reconnects by itself after a drop. */
@Singleton
class AuraSocket @Inject constructor(private val http: AuraHttp) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _events = MutableSharedFlow<ServerEvent>(extraBufferCapacity = 256)
    val events: SharedFlow<ServerEvent> = _events
    private val _state = MutableStateFlow<ConnState>(ConnState.Disconnected)
    val state: StateFlow<ConnState> = _state

    private var socket: WebSocket? = null
    private var loop: Job? = null

    /** Connects to the paired desktop unless already linked; nothing happens when not paired. */
    fun connect() {
        if (loop?.isActive == true) return
        loop = scope.launch {
            var attempt = 0
            while (true) {
                val endpoint = http.endpoint() ?: run { _state.value = ConnState.Disconnected; return@launch }
                if (attempt == 0) _state.value = ConnState.Connecting
                val closed = CompletableDeferred<Boolean>()
                val request = http.authorized(Request.Builder().url(endpoint.url("/api/ws", socket = true))).build()
                socket = http.client(endpoint).newWebSocket(request, object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        attempt = 0
                        _state.value = ConnState.Connected
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        runCatching { ServerEvent.parse(JsonParser.parseString(text).asJsonObject) }.getOrNull()?.let { _events.tryEmit(it) }
                    }

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { closed.complete(false) }

                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        closed.complete(response?.code == 401)
                    }
                })
                val refused = closed.await()
                socket = null
                if (refused) { _state.value = ConnState.Failed("The desktop refused this phone's token. Pair again."); return@launch }
                attempt++
                _state.value = ConnState.Reconnecting(attempt)
                delay((1_000L shl (attempt - 1).coerceAtMost(3)).coerceAtMost(8_000L))
            }
        }
    }

    fun disconnect() {
        loop?.cancel()
        loop = null
        socket?.close(1000, "bye")
        socket = null
        _state.value = ConnState.Disconnected
    }

    /** False when the link is down, so the caller can say the message did not go. */
    fun send(sessionId: String, text: String, mode: String): Boolean = frame(JsonObject().apply {
        addProperty("type", "message"); addProperty("sessionId", sessionId); addProperty("text", text); addProperty("mode", mode)
    })

    fun sendConfirm(id: String, approved: Boolean): Boolean = frame(JsonObject().apply {
        addProperty("type", "confirm"); addProperty("id", id); addProperty("approved", approved)
    })

    private fun frame(o: JsonObject): Boolean = socket?.send(o.toString()) ?: false
}
