/*
 * Returns the given modifier with the theme's textarea shadow added, shaped as a rounded rectangle
 * with the textarea corner radius; it reads NudgeTheme, so it must be called from composable code.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.cssShadow

internal object TextareaShadow {
    @Composable
    operator fun invoke(modifier: Modifier): Modifier =
        modifier.cssShadow(
            NudgeTheme.theme.textarea.shadow,
            RoundedCornerShape(NudgeTheme.theme.textarea.cornerRadius),
        )
}
