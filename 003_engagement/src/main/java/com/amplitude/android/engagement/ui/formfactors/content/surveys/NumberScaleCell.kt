/*
 * Draws one numeric-scale button whose value is startValue plus the index; it works like the NPS
 * cell, but also passes an optional fixed padding to RatingToggleButton.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.FormControlTheme

internal data class NumberScaleCell(
    val startValue: Int,
    val selectedRating: Int?,
    val onSelect: (Int) -> Unit,
    val formTheme: FormControlTheme,
    val fixedPadding: Float?,
) {
    @Composable
    operator fun invoke(index: Int) {
        // For example, startValue 1 and index 4 give 5, which is shown as "5", compared with
        // selectedRating and passed to onSelect.
        val v = startValue + index
        RatingToggleButton(
            label = v.toString(),
            isSelected = selectedRating == v,
            onClick = remember(onSelect, v) { { onSelect(v) } },
            formTheme = formTheme,
            modifier = Modifier.fillMaxWidth(),
            fixedPadding = fixedPadding,
        )
    }
}
