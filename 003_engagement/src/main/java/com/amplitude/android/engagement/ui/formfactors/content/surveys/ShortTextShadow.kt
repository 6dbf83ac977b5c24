/*
 * Returns the given modifier with the theme's input shadow added, shaped as a rounded rectangle
 * with the input corner radius; it reads NudgeTheme, so it must be called from composable code.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.cssShadow

internal object ShortTextShadow {
    @Composable
    operator fun invoke(modifier: Modifier): Modifier =
        modifier.cssShadow(
            NudgeTheme.theme.input.shadow,
            RoundedCornerShape(NudgeTheme.theme.input.cornerRadius),
        )
}
