/*
 * Registers CardMargin's descriptor elements as four Float fields, each with no annotations and
 * marked optional, so an encoded margin may leave out any edge.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.element

/**
 * Builds the descriptor elements for [CardMargin]: four optional float edges.
 */
internal object CardMarginSerializerDescriptor : (ClassSerialDescriptorBuilder) -> Unit {
  override fun invoke(builder: ClassSerialDescriptorBuilder) {
    // Element indices follow this call order (top 0, right 1, bottom 2, left 3), so any encoding
    // or decoding by index must use the same order.
    builder.element<Float>(
      "top",
      emptyList(),
      true
    )
    builder.element<Float>(
      "right",
      emptyList(),
      true
    )
    builder.element<Float>(
      "bottom",
      emptyList(),
      true
    )
    builder.element<Float>(
      "left",
      emptyList(),
      true
    )
  }
}
