/*
 * Tracks each WebView by an integer node id, injects the rrweb script bundled in the app's assets
 * into its page, and forwards the events that page sends back to storeEvents one at a time.
 * Per-WebView state lives in a WebViewData entry in registeredWebViews. registerWebView or
 * injectRrwebIfNecessary creates an entry, and createWebViewData ties the JavaScript interface to
 * the view's attach and detach events. The script is injected again after the page URL changes or
 * after the view detaches.
 */
package com.amplitude.android.internal.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.sessionreplay.transform.rrweb.RREvent

internal class WebViewManager(
    private val storeEvents: (
        events: List<RREvent>,
    ) -> Unit,
    private val logger: SessionReplayLogger,
    context: Context,
) {
    /**
     * Read from assets only on the first injection and then kept for every later WebView.
     */
    private val injectScript: String by lazy {
        context.assets.open("amp-rrweb.js").bufferedReader().use { it.readText() }
    }

    /**
     * Keyed by node id. An entry is dropped on detach, so the next lookup builds fresh
     * WebViewData.
     */
    private val registeredWebViews = mutableMapOf<Int, WebViewData>()

    internal class WebViewData(
        var webViewNodeId: Int,
    ) {
        // URL is used to identify the page in the WebView. If the URL changes, the rrweb script needs to be reinjected.
        var url: String? = null

        // Cleared together with styleIdMap and rrwebRootId by reset.
        val idMap = mutableMapOf<Int, Int>()
        val styleIdMap = mutableMapOf<Int, Int>()

        // Prevents injecting the script again for the same page.
        var scriptInjectionSuccessful = false

        // -1 means no root id is known yet, and reset restores it.
        var rrwebRootId = -1

        // Starts at WAITING_FOR_FULL_SNAPSHOT. The shown code only moves it forward to PROCESSING
        // through readyForProcessing, and reset does not touch it.
        private var processingState: WebViewProcessingState = WebViewProcessingState.WAITING_FOR_FULL_SNAPSHOT

        fun reset() {
            idMap.clear()
            styleIdMap.clear()
            rrwebRootId = -1
        }

        fun isInProcessingState(): Boolean = processingState == WebViewProcessingState.PROCESSING

        fun readyForProcessing() {
            processingState = WebViewProcessingState.PROCESSING
        }
    }

    internal enum class WebViewProcessingState {
        WAITING_FOR_FULL_SNAPSHOT,
        PROCESSING,
    }

    fun injectRrwebIfNecessary(
        webView: WebView,
        nodeId: Int,
    ) {
        val webViewData = getWebViewData(webView, nodeId)
        // A new entry has a null url, so the first call with a loaded page records its URL.
        // Navigating from page A to page B clears the flag so B gets the script too.
        if (webViewData.url != webView.url) {
            // Reset the url and script injection successful flag to inject the rrweb script again.
            webViewData.url = webView.url
            webViewData.scriptInjectionSuccessful = false
        }

        if (webViewData.scriptInjectionSuccessful) {
            return
        }

        logger.debug { "[WebView] Going to inject rrweb: ${webView.url} $webViewData" }

        // Set before the asynchronous evaluateJavascript call so that calls made before the
        // callback runs do not inject a second time. The callback then overwrites the flag with
        // the real outcome.
        webViewData.scriptInjectionSuccessful = true
        webView.evaluateJavascript(injectScript) { result ->
            if (result == "true") {
                logger.debug { "[WebView] Injected rrweb script into ${webView.url}: $result" }
                webViewData.scriptInjectionSuccessful = true
            } else {
                logger.error { "[WebView] Failed to inject rrweb script into ${webView.url}: $result" }
                webViewData.scriptInjectionSuccessful = false
            }
        }
    }

    fun registerWebView(
        webView: WebView,
        nodeId: Int,
    ) {
        // A repeated registration keeps the existing entry and its listeners rather than adding a
        // second JavaScript interface.
        if (!registeredWebViews.containsKey(nodeId)) {
            registeredWebViews[nodeId] = createWebViewData(webView, nodeId)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebViewData(
        webView: WebView,
        nodeId: Int,
    ): WebViewData {
        val webViewData = WebViewData(nodeId)

        // The interface is added immediately when the view is attached. Otherwise adding it waits
        // until the view attaches.
        if (webView.isAttachedToWindow) {
            logger.debug { "[WebView] Adding JS interface to WebView: ${webView.url} with nodeId: $nodeId" }
            webView.settings.javaScriptEnabled = true
            webView.addJavascriptInterface(
                WebViewCallbackListener(
                    webViewData = webViewData,
                    storeEvent = ::storeEvent,
                    logger = logger,
                ),
                JS_INTERFACE_NAME,
            )
        } else {
            webView.addOnAttachStateChangeListener(
                object : View.OnAttachStateChangeListener {
                    @SuppressLint("SetJavaScriptEnabled")
                    override fun onViewAttachedToWindow(v: View) {
                        // Removing the listener first makes it run only on the first attach.
                        webView.removeOnAttachStateChangeListener(this)
                        logger.debug { "[WebView] Adding JS interface to WebView: ${webView.url} with nodeId: $nodeId" }
                        webView.settings.javaScriptEnabled = true
                        webView.addJavascriptInterface(
                            WebViewCallbackListener(
                                webViewData = webViewData,
                                storeEvent = ::storeEvent,
                                logger = logger,
                            ),
                            JS_INTERFACE_NAME,
                        )
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        // No-op, handled later below.
                    }
                },
            )
        }

        // For a view that is detached at creation, the interface and map entry are removed right
        // away. The attach listener above still holds this same webViewData.
        if (!webView.isAttachedToWindow) {
            logger.debug { "[WebView] Removing JS interface from WebView: ${webView.url} with nodeId: $nodeId" }
            webView.removeJavascriptInterface(JS_INTERFACE_NAME)
            registeredWebViews.remove(nodeId)
            // Reset the injection flag so the script gets injected again.
            webViewData.scriptInjectionSuccessful = false
        } else {
            webView.addOnAttachStateChangeListener(
                object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // No-op
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        // Runs once, on the first detach. Clearing the entry and the flag makes
                        // the next injectRrwebIfNecessary create new data and inject again.
                        webView.removeOnAttachStateChangeListener(this)
                        logger.debug { "[WebView] Removing JS interface from WebView: ${webView.url} with nodeId: $nodeId" }
                        webView.removeJavascriptInterface(JS_INTERFACE_NAME)
                        registeredWebViews.remove(nodeId)
                        // Reset the injection flag so the script gets injected again.
                        webViewData.scriptInjectionSuccessful = false
                    }
                },
            )
        }

        return webViewData
    }

    private fun getWebViewData(
        webView: WebView,
        nodeId: Int,
    ): WebViewData {
        // Return or create a WebViewData instance for the given webViewNode
        return registeredWebViews.getOrPut(nodeId) { createWebViewData(webView, nodeId) }
    }

    private fun storeEvent(event: RREvent) {
        // Wraps one event in a single-item list for the list-based storeEvents callback.
        storeEvents(listOf(event))
    }

    companion object {
        /**
         * Name under which WebViewCallbackListener is exposed to page JavaScript. The same name is
         * used for adding and removing it.
         */
        private const val JS_INTERFACE_NAME = "AmplitudeNativeSessionReplay"
    }
}
