/*
 * Renders a string as small muted text on a rounded pill, taking its color, size and spacing from
 * DebugTheme.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amplitude.android.engagement.ui.theme.DebugTheme

@Composable
internal fun StyledLimitText(
    text: String,
    modifier: Modifier = Modifier
) {
    val textColor = DebugTheme.monochromePlus05
    val textSize = DebugTheme.fontSizeSmall
    val backgroundColor = DebugTheme.modalBackground
    // One gap sets all spacing: a gap of 8.dp gives a 4.dp corner radius, 4.dp vertical padding
    // and 8.dp horizontal padding.
    val padding = DebugTheme.smallGaps

    // Background comes before padding, so the pill also fills the padded area around the text.
    Text(
        text = text,
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(padding / 2))
            .padding(horizontal = padding, vertical = padding / 2),
        color = textColor,
        fontSize = textSize
    )
}
