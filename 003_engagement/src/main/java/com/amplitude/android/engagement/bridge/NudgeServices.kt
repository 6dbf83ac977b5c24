package com.amplitude.android.engagement.bridge

import android.os.Handler
import android.os.Looper
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.bridge.handlers.renderNudge
import com.amplitude.android.engagement.types.LinkAction
import com.amplitude.android.engagement.utils.PlayStoreHandler
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.json.jsonObject

/**
 * The nudgeServices.* functions the JS engine calls to act on the native side:
 * renderNudge(payloadJSON), closeNudge(variantId), openLink(linkActionJSON), runCallback(key) and
 * requestAppReview(packageName?).
 */
internal fun createNudgeServices(engagement: AmplitudeEngagementImpl): List<NativeBridgeHandler> = listOf(
    NativeBridgeHandler("renderNudge") { args ->
        renderNudge(engagement, json.parseToJsonElement(args[0].toString()).jsonObject)
    },
    NativeBridgeHandler("closeNudge") { args ->
        val variantId = (args[0] as Number).toInt()
        // The view maps are only touched on the main thread.
        Handler(Looper.getMainLooper()).post {
            engagement.activeNudgeViewManagers.remove(variantId)?.unmount()
            engagement.carouselNavigationControllers.remove(variantId)
        }
        null
    },
    NativeBridgeHandler("openLink") { args ->
        engagement.executeLinkAction(json.decodeFromString<LinkAction>(args[0].toString()))
        null
    },
    NativeBridgeHandler("runCallback") { args ->
        val callback = engagement.callbacks[args[0].toString()]
        callback?.call()
        callback != null
    },
    NativeBridgeHandler("requestAppReview") { args ->
        // Without a package name the store listing fallback opens this app's own page.
        val packageName = args.getOrNull(0) as? String ?: engagement.getApplicationContextOrNull()?.packageName
        Handler(Looper.getMainLooper()).post { PlayStoreHandler.handleAppReviewAction(packageName) }
        null
    },
)
