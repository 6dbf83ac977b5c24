/*
 * Holds an x and a y, either of which may be null.
 */
package com.amplitude.android.engagement.ui.formfactors

data class Coords(
    val x: Number?,
    val y: Number?
)
