/*
 * Builds rrweb touch events from raw MotionEvents without keeping any state between calls.
 * toRRTouchPosition turns one event into a point, and toRRTouchMoveEvent wraps a list of such
 * points into a single move event. toRRMouseInteractionEvent handles start, end and cancel actions
 * on its own. Coordinates come from rawX and rawY, truncated to whole pixels, so 540.7 becomes
 * 540.
 */
package com.amplitude.android.sessionreplay.snapshot

import android.view.MotionEvent
import com.amplitude.sessionreplay.transform.rrweb.RREvent
import com.amplitude.sessionreplay.transform.rrweb.RRMouseInteraction
import com.amplitude.sessionreplay.transform.rrweb.RRMouseInteractionData
import com.amplitude.sessionreplay.transform.rrweb.RRMouseInteractionEvent
import com.amplitude.sessionreplay.transform.rrweb.RRTouchMoveData
import com.amplitude.sessionreplay.transform.rrweb.RRTouchMoveEvent
import com.amplitude.sessionreplay.transform.rrweb.RRTouchPosition

/**
 * Turns touch MotionEvents into rrweb events, in screen pixels like the captured tree.
 */
internal object MotionEventTransform {
    /**
     * timeOffset counts from the gesture's down time, which the move series is stamped with.
     */
    fun toRRTouchPosition(motionEvent: MotionEvent): RRTouchPosition =
        RRTouchPosition(
            motionEvent.rawX.toInt(),
            motionEvent.rawY.toInt(),
            RRMouseInteractionData.getSafePointerId(motionEvent.getPointerId(0)),
            motionEvent.eventTime - motionEvent.downTime,
        )

    /**
     * The positions keep the order in which they were added to the list. An empty list still
     * produces an event.
     */
    fun toRRTouchMoveEvent(
        moves: ArrayList<RRTouchPosition>,
        moveStart: Long,
        sequenceId: Long,
    ): RREvent = RRTouchMoveEvent(RRTouchMoveData(positions = moves), moveStart, sequenceId)

    /**
     * Down, up and cancel become touch start, end and cancel; other actions give null.
     */
    fun toRRMouseInteractionEvent(
        motionEvent: MotionEvent,
        serverTimestamp: Long,
        sequenceId: Long,
    ): RREvent? {
        // actionMasked strips the pointer index bits. ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // from extra fingers therefore differ from ACTION_DOWN and ACTION_UP, and like ACTION_MOVE
        // they fall to else and give null.
        val interaction =
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_DOWN -> RRMouseInteraction.TouchStart
                MotionEvent.ACTION_UP -> RRMouseInteraction.TouchEnd
                MotionEvent.ACTION_CANCEL -> RRMouseInteraction.TouchCancel
                else -> return null
            }
        // The id comes from the pointer that caused the action, found through actionIndex. x and y
        // come from rawX and rawY, which the platform reports for pointer index 0.
        val data =
            RRMouseInteractionData(
                id = RRMouseInteractionData.getSafePointerId(motionEvent.getPointerId(motionEvent.actionIndex)),
                type = interaction.rawValue,
                x = motionEvent.rawX.toInt(),
                y = motionEvent.rawY.toInt(),
            )
        // Stamped with the caller's serverTimestamp, not with the MotionEvent's own event time.
        return RRMouseInteractionEvent(data, serverTimestamp, sequenceId)
    }
}
