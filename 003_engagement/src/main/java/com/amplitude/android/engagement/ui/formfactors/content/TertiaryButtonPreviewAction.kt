/*
 * Shows a preview of the tertiary-themed button block while enabled. It uses an Advance action and
 * a click handler that does nothing.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.amplitude.android.engagement.types.Action

@Preview
@Composable
private fun TertiaryButtonPreview() {
    ButtonBlockView(
        Block.Button.Block(
            label = "Tertiary Button",
            action = Action.Advance()
        ),
        theme = TertiaryButtonTheme,
        enabled = true,
        onAction = {}
    )
}
