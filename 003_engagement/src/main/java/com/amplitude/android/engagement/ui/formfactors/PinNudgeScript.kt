/*
 * Works out where a pin nudge should sit next to its target by running a JavaScript positioning
 * routine in a QuickJS context. Invoking it with that context turns the target rect, the nudge's
 * measured or default size and the screen size into JSON. It then evaluates
 * globalThis.pinPositioning.position with the step's position and alignment and attaches then and
 * catch handlers to the promise that call returns. The then handler writes the resolved
 * coordinates, placement and arrow into the shared pinNudgePosition state, while the catch handler
 * only logs.
 */
package com.amplitude.android.engagement.ui.formfactors

import android.content.Context
import android.graphics.Rect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.ui.theme.Theme
import com.amplitude.android.engagement.utils.json
import com.amplitude.quickjs.wrapper.JSCallFunction
import com.amplitude.quickjs.wrapper.JSFunction
import com.amplitude.quickjs.wrapper.JSObject
import com.amplitude.quickjs.wrapper.QuickJSContext
import com.amplitude.quickjs.wrapper.QuickJSObject
import kotlinx.serialization.encodeToString
import org.json.JSONObject

/**
 * Nudge size is read from Compose state, and the computed position is written back through
 * pinNudgePosition.
 */
internal class PinNudgeScript(
    private val context: Context,
    private val theme: Theme,
    private val step: NudgeStep,
    private val targetRect: Rect,
    private val nudgeSize: MutableState<IntSize>,
    private val pinNudgePosition: MutableState<PinNudgePosition?>,
) : (QuickJSContext) -> Unit {

    override fun invoke(jsContext: QuickJSContext) {
        // Screen width and height come from the current configuration in dp.
        val config = context.resources.configuration
        val screenWidth = config.screenWidthDp
        val screenHeight = config.screenHeightDp

        // Fall back to default dimensions until the nudge has been measured
        val nudgeWidth: Any = if (nudgeSize.value.width > 0) nudgeSize.value.width
            else theme.popoverMaxContentWidth
        // Example: an unmeasured nudge of 0x0 is sent as popoverMaxContentWidth by 144; nudgeWidth
        // is typed Any so either branch can go into the JSON object.
        val nudgeHeight = if (nudgeSize.value.height > 0) nudgeSize.value.height
            else 144

        // A non-pin form factor, or a pin without a position, uses "auto". JSON encoding makes the
        // value a quoted string literal in the script.
        val position = (step.formFactor as? PinFormFactor)?.position?.value ?: "auto"
        val serializedPosition = try {
            json.encodeToString(position)
        } catch (e: Exception) {
            // On failure the interpolated argument becomes the literal null, so the call still
            // runs with null in that slot.
            null.also {
                AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            }
        }

        // The same default-and-encode handling is applied to alignment, with "center" as the
        // fallback.
        val alignment = (step.formFactor as? PinFormFactor)?.alignment?.value ?: "center"
        val serializedAlignment = try {
            json.encodeToString(alignment)
        } catch (e: Exception) {
            null.also {
                AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            }
        }

        // The rects are serialized with org.json so each string can be spliced straight into the
        // JavaScript call as an object literal.
        val targetRectJSON = JSONObject()
            .put("x", targetRect.left)
            .put("y", targetRect.top)
            .put("width", targetRect.width())
            .put("height", targetRect.height())
            .toString()

        // The nudge rect carries only its size, and its origin is sent as 0,0.
        val nudgeRectJSON = JSONObject()
            .put("width", nudgeWidth)
            .put("height", nudgeHeight)
            .put("x", 0)
            .put("y", 0)
            .toString()

        val screenRectJSON = JSONObject()
            .put("x", 0)
            .put("y", 0)
            .put("width", screenWidth)
            .put("height", screenHeight)
            .toString()

        // start side-effect
        val jsPromise = jsContext.evaluate(
            "globalThis.pinPositioning.position(" +
                    "$targetRectJSON, " +
                    "$nudgeRectJSON, " +
                    "$screenRectJSON, " +
                    "$serializedPosition, " +
                    "$serializedAlignment" +
                    ')'
        ) as JSObject
        // These handles start as null so the finally block releases only those actually obtained
        // if a cast or call throws.
        var then: JSFunction? = null
        var `catch`: JSFunction? = null
        try {
            // By promise semantics, the registered callback runs as a later job rather than inside
            // this then() call.
            then = jsContext.getProperty(jsPromise, "then") as JSFunction
            then.call(object : JSCallFunction {
                override fun call(vararg args: Any?): Any? {
                    // The resolved value needs numeric x and y and a string placement, or a cast
                    // throws. If arrow is absent, the result is Coords with two nulls.
                    val result = args[0] as QuickJSObject
                    val x = result.getProperty("x") as Number
                    val y = result.getProperty("y") as Number
                    val arrow = result.getProperty("arrow") as QuickJSObject?
                    val arrowX = arrow?.getProperty("x") as Number?
                    val arrowY = arrow?.getProperty("y") as Number?
                    val placement = Placement.fromString(result.getProperty("placement") as String)

                    // Assigning this MutableState lets Compose readers pick up the new position.
                    pinNudgePosition.value = PinNudgePosition(
                        pos = Coords(x, y),
                        placement = placement,
                        arrow = Coords(arrowX, arrowY)
                    )
                    return null
                }
            })

            `catch` = jsContext.getProperty(jsPromise, "catch") as JSFunction
            `catch`.call(object : JSCallFunction {
                override fun call(vararg args: Any?): Any? {
                    // Rejections of the positioning promise are only logged, with all argument
                    // values, and pinNudgePosition keeps its previous value.
                    AmplitudeEngagementImpl.logger.error("PinView error: ${args.contentToString()}")
                    return Unit
                }
            })
        } finally {
            // The function handles and the promise handle are released on every path, including
            // when an earlier cast or call throws.
            `catch`?.release()
            then?.release()
            jsPromise.release()
        }
    }
}
