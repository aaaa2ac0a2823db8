package dev.aura.auradroid.data.standalone

import okhttp3.MediaType.Companion.toMediaType

/**
 * Media type for JSON request bodies, naming UTF-8 explicitly.
 */
private val JSON = "application/json; charset=utf-8".toMediaType()
