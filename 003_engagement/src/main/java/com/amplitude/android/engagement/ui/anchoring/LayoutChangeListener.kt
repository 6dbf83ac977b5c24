package com.amplitude.android.engagement.ui.anchoring

import androidx.compose.ui.layout.LayoutCoordinates
import com.amplitude.android.engagement.AmplitudeEngagement

/**
 * Invoked on each layout callback with the coordinates unused, so both engagement calls run every
 * time.
 */
internal class LayoutChangeListener(
    private val engagement: AmplitudeEngagement,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // The layout may have moved or resized; announce the hierarchy
        // change and reposition pinned nudges.
        engagement.publishViewHierarchyMutation()
        engagement.repositionPinNudges()
    }
}
