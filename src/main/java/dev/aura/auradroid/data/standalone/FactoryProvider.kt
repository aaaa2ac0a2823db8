/*
 * Describes a provider with its default base URL, default model, available models and an optional
 * sign-up URL.
 */
package dev.aura.auradroid.data.standalone

data class FactoryProvider(
    val id: String,
    val name: String,
    val defaultBaseUrl: String,
    val defaultModel: String,
    val models: List<FactoryModel>,
    val signupUrl: String = "",
    /** Model runs on the device. */
    val isLocal: Boolean = false,
)
