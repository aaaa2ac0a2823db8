package dev.aura.auradroid.data.network

/** Where the paired desktop listens; [certSha256] pins its certificate when [secure]. */
data class Endpoint(
    val host: String,
    val port: Int = DEFAULT_PORT,
    val secure: Boolean = false,
    val certSha256: String? = null,
) {
    fun url(path: String, socket: Boolean = false): String {
        val scheme = if (socket) (if (secure) "wss" else "ws") else (if (secure) "https" else "http")
        return "$scheme://$host:$port$path"
    }

    companion object {
        const val DEFAULT_PORT = 7420
    }
}
