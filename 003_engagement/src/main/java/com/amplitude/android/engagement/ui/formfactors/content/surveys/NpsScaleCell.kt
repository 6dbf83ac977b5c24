/*
 * Draws one rating-scale button whose value is startValue plus the index; it shows that value, is
 * selected when it equals selectedRating, and sends it to onSelect.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.FormControlTheme

internal data class NpsScaleCell(
    val startValue: Int,
    val selectedRating: Int?,
    val onSelect: (Int) -> Unit,
    val formTheme: FormControlTheme,
) {
    @Composable
    operator fun invoke(index: Int) {
        val v = startValue + index
        RatingToggleButton(
            label = v.toString(),
            isSelected = selectedRating == v,
            onClick = remember(onSelect, v) { { onSelect(v) } },
            formTheme = formTheme,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
