/*
 * Holds replay snapshot state and the listeners attached to each window's decor view. addView
 * attaches pre-draw, global-layout and touch listeners once per decor view and records them in a
 * map. removeView detaches those exact recorded instances, and detatchAllListners runs removeView
 * for every tracked view. Only fullSnapshotSent is volatile; the other fields are plain, with no
 * locking.
 */
package com.amplitude.android.internal.snapshot

import android.graphics.Point
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import com.amplitude.sessionreplay.transform.rrweb.RRMobileViewNode
import com.amplitude.sessionreplay.transform.rrweb.RRTouchPosition
import curtains.OnTouchEventListener
import curtains.touchEventInterceptors

internal class ReplayState {
  var lastSnapshot: RRMobileViewNode? = null
  @Volatile private var fullSnapshotSent: Boolean = false
  /**
   * The getter also requires a stored lastSnapshot, so setting this to true before any snapshot
   * exists still reads false.
   */
  var isFullSnapshotSent: Boolean
    get() = lastSnapshot != null && fullSnapshotSent
    set(value) { fullSnapshotSent = value }
  var lastScreenSize: Point? = null
  var inProgressTouchMoveStart: Long? = null
  var inProgressTouchMoves: ArrayList<RRTouchPosition> = ArrayList()

  private val _decorViews: ArrayList<View> = ArrayList()
  val decorViews: List<View> get() = _decorViews

  private val states: MutableMap<View, StateData> = HashMap()

  /**
   * Listeners attached to a decor view and its window.
   */
  class StateData(
      val drawListener: ViewTreeObserver.OnPreDrawListener,
      val layoutListener: ViewTreeObserver.OnGlobalLayoutListener,
      val touchListener: OnTouchEventListener,
    val window: Window,
  )

  fun addView(decorView: View, stateData: StateData) {
    if (!_decorViews.contains(decorView)) {
      _decorViews.add(decorView)
    }

    // A repeated add for the same view keeps the first StateData, and the new one's listeners are
    // never attached.
    if (!states.containsKey(decorView)) {
      states[decorView] = stateData
      val decorViewObserver = decorView.viewTreeObserver
      decorViewObserver.addOnPreDrawListener(stateData.drawListener)
      decorViewObserver.addOnGlobalLayoutListener(stateData.layoutListener)
      stateData.window.touchEventInterceptors.add(stateData.touchListener)
    }
  }

  fun removeView(decorView: View) {
    _decorViews.remove(decorView)
    // For a view that was never added, only the list removal runs and no listener calls are made.
    val stateData = states[decorView]
    if (stateData != null) {
      decorView.viewTreeObserver.removeOnPreDrawListener(stateData.drawListener)
      decorView.viewTreeObserver.removeOnGlobalLayoutListener(stateData.layoutListener)
      stateData.window.touchEventInterceptors.remove(stateData.touchListener)
      states.remove(decorView)
    }
  }

  fun detatchAllListners() {
    // iterate over a copy, removeView changes _decorViews
    for (decorView in _decorViews.toList()) {
      removeView(decorView)
    }
  }
}
