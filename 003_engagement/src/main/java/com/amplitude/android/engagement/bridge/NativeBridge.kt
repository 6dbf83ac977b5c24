package com.amplitude.android.engagement.bridge

import com.amplitude.quickjs.wrapper.JSCallFunction
import com.amplitude.quickjs.wrapper.JSObject
import com.amplitude.quickjs.wrapper.QuickJSContext

/**
 * Bridge between native functions and JS functions within the quickJS instance.
 * This class will handle the arguments passing to whose native functions when
 * calls made from the js context, and turn the return result to js object.
 *
 * The @objectKey parameter creates a JSObject within the global context similar to a
 * namespace. All module methods will be accessed via that object's key.
 *
 * @param objectKey The key which will be used to put the JSObject into the global context.
 * All module methods will be located under that object's key.
 * */
internal open class NativeBridge(
    internal val contextManager: ContextManager,
) {
    /**
     * When this is null, functions are attached directly to the global object instead of a
     * namespace object.
     */
    private var objectKey: String? = null

    constructor(
        contextManager: ContextManager,
        objectKey: String,
    ) : this(contextManager) {
        this.objectKey = objectKey
    }

    /**
     * QuickJS Context provided by the context manager
     * */
    protected val jsContext: QuickJSContext?
        get() {
            return this.contextManager.jsContext
        }

    /**
     * All functions that have been registered.
     * */
    private val bridgeFunctions = mutableListOf<NativeBridgeHandler>()

    private val nativeFunctions = mutableListOf<JSCallFunction>()

    /**
     * Register a function that can be called from JS and implemented on Android
     * @param function The function to register
     * */
    fun register(function: NativeBridgeHandler) {
        // The list of created JS functions is rebuilt on every registration, so it only holds
        // functions made by the latest call.
        nativeFunctions.clear()

        bridgeFunctions.add(function)
        for (handler in bridgeFunctions) {
            // Handlers without a block stay recorded but get no JS function.
            val block = handler.block ?: continue
            // When there is no JS context yet, nothing is attached by this call.
            val jsObject = getBridgeObject() ?: continue
            val jsFunc =
                JSCallFunction { args ->
                    block(args)
                }
            jsObject.setProperty(handler.name, jsFunc)
            nativeFunctions.add(jsFunc)
        }
    }

    /**
     * Register a function that can be called from JS and implemented on Android
     * @param name the name to reference the function from JS (eq. __bridge.reference())
     * @param block the handler that should be run when the function is called
     *
     * Note: this is a wrapper around `register(function: NativeBridgeHandler)`.
     * */
    fun register(
        name: String,
        block: (args: Array<Any?>) -> Any?,
    ) {
        register(
            NativeBridgeHandler(
                name = name,
                block = block,
            ),
        )
    }

    /**
     * If objectKey is provided will check if a JSObject exists for the given key.
     * Otherwise, the global context object will be returned.
     *
     * @return A JSObject that can store the module methods
     * */
    private fun getBridgeObject(): JSObject? {
        // There is no object to attach to while the context manager has no JS context.
        val globalObject = jsContext?.globalObject ?: return null

        val objectKey = objectKey ?: return globalObject

        // An existing object under the key is reused, so bridges that share a key add to the same
        // namespace.
        val jsObj = globalObject.getJSObject(objectKey)

        if (jsObj != null) {
            return jsObj
        }

        // A namespace object is created and stored on the global object only when none exists yet
        // under the key.
        val newJsObj = jsContext?.createNewJSObject() ?: return null

        globalObject.setProperty(objectKey, newJsObj)

        return (globalObject.getProperty(objectKey) as JSObject)
    }
}
