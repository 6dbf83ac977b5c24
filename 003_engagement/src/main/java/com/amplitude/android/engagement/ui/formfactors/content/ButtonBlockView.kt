/*
 * Renders a content button. ButtonBlockView resolves the type, action and label from the block's
 * meta and hands them to ButtonBlockContent inside a ButtonTheme scope, which also sets the button
 * height. ButtonBlockLabel draws the text with the theme's button font and ButtonTheme's
 * horizontal padding.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import com.amplitude.android.engagement.types.Action
import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ButtonType
import com.amplitude.android.engagement.types.NoAction
import com.amplitude.android.engagement.ui.theme.ButtonTheme
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.Theme

/**
 * A button block styled by its button type; a missing type counts as primary.
 */
@Composable
internal fun ButtonBlockView(
    block: ButtonBlock,
    theme: Theme,
    enabled: Boolean,
    onAction: (Action) -> Unit,
    modifier: Modifier = Modifier,
) {
    ButtonTheme(type = block.meta.buttonType ?: ButtonType.PRIMARY) {
        // A single action takes priority over the actions value, and with neither, NoAction is
        // sent. A null label becomes empty and is trimmed, so "  Done " shows as "Done".
        ButtonBlockContent(
            theme = theme,
            enabled = enabled,
            onAction = onAction,
            action = block.meta.action ?: block.meta.actions ?: NoAction(),
            modifier = modifier.height(ButtonTheme.height),
            trimmedLabel = block.meta.label.orEmpty().trim(),
        )
    }
}

/**
 * The label takes the button's content colour, so disabled buttons grey it out.
 */
@Composable
internal fun ButtonBlockLabel(label: String) {
    // Long labels stay on one line and end in an ellipsis instead of growing past the button's
    // fixed height.
    Text(
        label,
        modifier = Modifier.padding(horizontal = ButtonTheme.padding),
        style = NudgeTheme.theme.buttonFont(),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
