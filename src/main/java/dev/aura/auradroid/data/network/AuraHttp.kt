package dev.aura.auradroid.data.network

import android.os.Build
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.aura.auradroid.data.security.TokenVault
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** What the desktop says about itself. */
data class DesktopHealth(val identity: String?, val project: String?, val model: String?)

/** HTTP calls to the paired desktop: pairing, health, and JSON posts with the stored token. */
@Singleton
class AuraHttp @Inject constructor(private val vault: TokenVault) {
    private val base = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()

    /** A client for [endpoint]: https trusts exactly the pinned certificate, http is plain. */
    fun client(endpoint: Endpoint): OkHttpClient {
        val pin = endpoint.certSha256 ?: return base
        if (!endpoint.secure) return base
        val trust = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                val hex = MessageDigest.getInstance("SHA-256").digest(chain[0].encoded).joinToString("") { "%02x".format(it) }
                if (!hex.equals(pin.replace(":", ""), ignoreCase = true)) throw java.security.cert.CertificateException("Certificate does not match the paired desktop")
            }
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        val ssl = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), SecureRandom()) }
        return base.newBuilder().sslSocketFactory(ssl.socketFactory, trust).hostnameVerifier { _, _ -> true }.build()
    }

    /** Trades the pairing code for a token and the desktop's certificate pin; failure says why. */
    suspend fun pair(endpoint: Endpoint, code: String): Result<Pair<String, String?>> = withContext(Dispatchers.IO) {
        val body = JsonObject().apply { addProperty("code", code.trim()); addProperty("device", Build.MODEL ?: "phone") }
        runCatching {
            val request = Request.Builder().url(endpoint.url("/api/pair")).post(body.toString().toRequestBody(JSON)).build()
            client(endpoint).newCall(request).execute().use { response ->
                val json = runCatching { JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject }.getOrNull()
                if (!response.isSuccessful) error(json?.get("error")?.asString ?: "Pairing refused (${response.code})")
                val token = json?.get("token")?.takeIf { !it.isJsonNull }?.asString ?: error("The desktop sent no token")
                token to json.get("certSha256")?.takeIf { !it.isJsonNull }?.asString
            }
        }.recoverCatching { e -> throw IllegalStateException(if (e is IllegalStateException) e.message else "Could not reach ${endpoint.host}:${endpoint.port}: ${e.message}") }
    }

    /** Null when the desktop cannot be reached or refuses the token. */
    suspend fun health(endpoint: Endpoint): DesktopHealth? = withContext(Dispatchers.IO) {
        runCatching {
            val request = authorized(Request.Builder().url(endpoint.url("/api/health"))).build()
            client(endpoint).newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val o = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
                fun s(k: String) = o.get(k)?.takeIf { !it.isJsonNull }?.asString
                DesktopHealth(s("identity"), s("project"), s("model"))
            }
        }.getOrNull()
    }

    /** The reply body, or null when the call fails. */
    suspend fun postJson(endpoint: Endpoint, path: String, body: JsonObject): String? = withContext(Dispatchers.IO) {
        runCatching {
            val request = authorized(Request.Builder().url(endpoint.url(path)).post(body.toString().toRequestBody(JSON))).build()
            client(endpoint).newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
        }.getOrNull()
    }

    /** The paired endpoint, or null when not paired. */
    suspend fun endpoint(): Endpoint? = vault.endpointFlow.first()

    suspend fun authorized(builder: Request.Builder): Request.Builder =
        vault.loadToken()?.let { builder.header("Authorization", "Bearer $it") } ?: builder

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
