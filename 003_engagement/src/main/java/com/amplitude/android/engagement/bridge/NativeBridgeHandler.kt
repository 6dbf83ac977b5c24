package com.amplitude.android.engagement.bridge

/**
 * Handler for bridge functions called from the JS context.
 * */
internal open class NativeBridgeHandler(
    val name: String,
) {
    /**
     * When this is null, the handler is kept but never exposed to JS.
     */
    var block: ((args: Array<Any?>) -> Any?)? = null

    constructor(
        name: String,
        block: (args: Array<Any?>) -> Any?,
    ) : this(name) {
        this.block = block
    }
}
