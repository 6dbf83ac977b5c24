@file:JvmName("CardNudgeInsertionKt")

package com.amplitude.android.engagement.ui.cardembed

/**
 * Marks cards and their wrapper FrameLayouts so stale copies can be found by tag equality and
 * removed.
 */
const val ENGAGEMENT_CONTROLLED_VIEW_TAG = "engagement_controlled_view"
