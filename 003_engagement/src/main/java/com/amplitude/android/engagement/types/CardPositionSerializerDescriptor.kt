package com.amplitude.android.engagement.types

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

/**
 * Builds the descriptor used by CardPositionSerializer: a single string element named "value".
 */
internal object CardPositionSerializerDescriptor : (ClassSerialDescriptorBuilder) -> Unit {
    /**
     * Adds exactly one string element named "value", so it sits at element index 0 of the built
     * descriptor.
     */
    override fun invoke(builder: ClassSerialDescriptorBuilder) {
        builder.element("value", String.serializer().descriptor)
    }
}
