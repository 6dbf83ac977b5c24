/*
 * Shows a preview of the primary-themed button block in its disabled state. It uses an Advance
 * action and a click handler that does nothing.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.amplitude.android.engagement.types.Action

@Preview
@Composable
private fun PrimaryButtonDisabledPreview() {
    ButtonBlockView(
        Block.Button.Block(
            label = "Primary Button",
            action = Action.Advance()
        ),
        theme = PrimaryButtonTheme,
        enabled = false,
        onAction = {}
    )
}
