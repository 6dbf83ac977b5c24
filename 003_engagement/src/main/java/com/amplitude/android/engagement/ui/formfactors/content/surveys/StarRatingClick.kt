/*
 * Holds what a star tap needs and, when invoked, reports a number response carrying the block's
 * uuid, the chosen rating and the block's options.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyResponseNumber

internal data class StarRatingClick(
    val onResponseChanged: (SurveyResponseNumber) -> Unit,
    val block: SurveyRatingBlock,
    val rating: Int,
) {
    operator fun invoke() {
        onResponseChanged(SurveyResponseNumber(block.uuid, rating, block.meta.options))
    }
}
