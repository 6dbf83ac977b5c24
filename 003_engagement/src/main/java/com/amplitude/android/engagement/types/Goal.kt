/*
 * Serializable sealed root for goals, so its subclasses must live in this package and module.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
sealed class Goal
