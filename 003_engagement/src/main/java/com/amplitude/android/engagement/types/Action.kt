/*
 * Sealed, serializable root of the action types, decoded polymorphically by each subclass's serial
 * name.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
sealed class Action
