/*
 * Turns the screen's raw input into a pairing request on viewModelScope and publishes busy and
 * error as StateFlows for the UI. Input is checked first. On success the token is encrypted and
 * saved with the endpoint before onPaired runs.
 */
package dev.aura.auradroid.ui.screens.pairing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.aura.auradroid.data.network.AuraHttp
import dev.aura.auradroid.data.network.Endpoint
import dev.aura.auradroid.data.security.TokenVault
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PairingViewModel @Inject constructor(private val http: AuraHttp, private val vault: TokenVault) : ViewModel() {
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /** Trades the code for a token, stores it encrypted with the endpoint, then calls [onPaired]. */
    fun pair(host: String, port: String, code: String, onPaired: () -> Unit) {
        val h = host.trim()
        // This only checks that the trimmed port parses as an Int: " 8080" gives 8080 and "80a"
        // gives null.
        val p = port.trim().toIntOrNull()
        if (h.isEmpty() || p == null || code.isBlank()) { _error.value = "Enter the host, port and pairing code."; return }
        _error.value = null
        _busy.value = true
        viewModelScope.launch {
            http.pair(Endpoint(h, p), code).onSuccess { (token, cert) ->
                val (iv, ct) = vault.encrypt(token)
                // A returned certificate hash marks the saved endpoint secure and stores that hash
                // with it; without one, secure is false.
                vault.save(Endpoint(h, p, secure = cert != null, certSha256 = cert), iv, ct)
                onPaired()
            }.onFailure { _error.value = it.message }
            // Runs after either outcome, so the Pair button is enabled again.
            _busy.value = false
        }
    }
}
