/*
 * One sampled touch point: integer coordinates, an id and a timeOffset, each written under its own
 * Gson field name.
 */
package com.amplitude.sessionreplay.transform.rrweb

import com.google.gson.annotations.SerializedName

class RRTouchPosition(@SerializedName("x") val x: Int,
                      @SerializedName("y") val y: Int,
                      @SerializedName("id") val id: Int,
                      @SerializedName("timeOffset") val timeOffset: Long)
