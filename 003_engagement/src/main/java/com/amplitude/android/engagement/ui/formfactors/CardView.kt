package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.CardFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep

/**
 * The inline card of a card embed: it fills the slot its host gives it, with a fixed height when
 * the form factor sets one.
 */
@Composable
internal fun CardView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
    onClose: () -> Unit,
) {
    val formFactor = step.formFactor as CardFormFactor
    val modifier = if (formFactor.isFixedHeight()) {
        Modifier.height(formFactor.resolvedContainerHeight(0f).dp)
    } else {
        Modifier
    }
    NudgeCard(nudge, step, stepIndex, onClose, modifier)
}
