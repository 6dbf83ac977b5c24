/*
 * A sealed, serializable base type, so its subclasses are serialized polymorphically.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

@Serializable
sealed class ContentBlock
