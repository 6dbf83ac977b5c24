package com.amplitude.android.engagement.types

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.element

/**
 * Builds the descriptor elements for [CardAlignment]: a single required
 * string element named `value`.
 */
internal object CardAlignmentSerializerDescriptor : (ClassSerialDescriptorBuilder) -> Unit {
  override fun invoke(builder: ClassSerialDescriptorBuilder) {
    // The third argument, false, marks `value` as required; it is the only element, at index 0.
    builder.element<String>("value", emptyList(), false)
  }
}
