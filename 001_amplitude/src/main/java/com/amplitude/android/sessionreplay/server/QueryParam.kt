package com.amplitude.android.sessionreplay.server

/**
 * One query parameter; a key may appear more than once in a request.
 */
internal data class QueryParam(
    val key: String,
    val value: String,
)
