package com.amplitude.android.engagement.types

/**
 * A pin's pointer has the same shape as a tooltip's.
 */
typealias PinPointer = TooltipPointer

typealias PinPointerType = TooltipPointerType
