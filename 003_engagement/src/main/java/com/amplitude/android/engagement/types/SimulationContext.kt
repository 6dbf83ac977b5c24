/*
 * Holds a serializable snapshot of one nudge simulation: the simulated nudge, its current step
 * index, the latest events, screen and user, and one flag per display check such as cooldown,
 * targeting and throttles.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * When decoding, only the defaulted nullable fields may be missing; endUser has no default, so it
 * must be present, even if null.
 */
@Serializable
data class SimulationContext(
    val lastTriggerEvent: TriggerEvent? = null,
    val simulatedNudge: Nudge,
    val lastEvent: LastEvent? = null,
    val currentStepIndex: Int,
    val passesCooldown: Boolean,
    val passesSnoozedConditions: Boolean,
    val passesPageTargeting: Boolean,
    val passesPinnedElement: Boolean,
    val shouldTemporarilyHide: Boolean,
    val passesTriggerMatch: Boolean,
    val passesClickedElement: Boolean,
    val isAnchorableStep: Boolean,
    val passesCustomThrottles: Boolean,
    val surveyThrottleLimit: ThrottleLimit? = null,
    val guideThrottleLimit: ThrottleLimit? = null,
    val bypassCustomThrottles: Boolean,
    val screen: String,
    val endUser: EndUser?,
)
