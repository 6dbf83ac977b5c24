/*
 * Draws a Material 3 button for one block action. Shape and enabled colors come from ButtonTheme,
 * while disabled colors come from the passed theme. The trimmed label is shown through
 * ButtonBlockLabel.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.amplitude.android.engagement.types.Action
import com.amplitude.android.engagement.ui.theme.ButtonTheme
import com.amplitude.android.engagement.ui.theme.Theme

@Composable
internal fun ButtonBlockContent(
    theme: Theme,
    enabled: Boolean,
    onAction: (Action) -> Unit,
    action: Action,
    modifier: Modifier,
    trimmedLabel: String
) {
    // The click lambda is remembered per onAction and action pair, so recomposition reuses it
    // until either one changes.
    Button(
        onClick = remember(onAction, action) {
            {
                // A press just hands this block's action back to the caller.
                onAction(action)
            }
        },
        modifier = modifier,
        enabled = enabled,
        shape = ButtonTheme.shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = ButtonTheme.colorScheme.background,
            contentColor = ButtonTheme.colorScheme.content,
            disabledContainerColor = theme.backgroundDisabledColor,
            disabledContentColor = theme.contentDisabledColor
        ),
        // Disabled buttons take their border color from the theme
        border = BorderStroke(
            width = 2.dp,
            color = if (enabled) {
                // An enabled button uses the ButtonTheme border color at a fixed 2 dp width.
                ButtonTheme.colorScheme.border
            } else {
                theme.borderDisabledColor
            }
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // Content padding is zero here, so the label gets the whole content area and sets its own
        // spacing.
        ButtonBlockLabel(trimmedLabel)
    }
}
