package com.amplitude.android.engagement.ui.formfactors.layout

import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ButtonType

// Orders action buttons so that primary buttons come before all others.
class ActionsPrimaryFirstComparator<T> : Comparator<T> {
    /**
     * Elements must be ButtonBlocks or the cast throws; non-primary buttons tie, so a stable sort
     * keeps their order.
     */
    override fun compare(
        a: T,
        b: T,
    ): Int =
        compareValues(if ((a as ButtonBlock).meta.buttonType == ButtonType.PRIMARY) 0 else 1, if ((b as ButtonBlock).meta.buttonType == ButtonType.PRIMARY) 0 else 1)
}
