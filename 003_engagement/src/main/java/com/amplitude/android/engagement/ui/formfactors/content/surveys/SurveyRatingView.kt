/*
 * Renders the rating question types and the toggle cell they share. SurveyRatingView reads the
 * block's stored answer from the survey state and draws stars, numbers, NPS or emojis according to
 * the block's type. Every choice goes back to the manager's onUserResponse as a typed response.
 * The number and NPS rows use the scale cell classes, which draw RatingToggleButton. The emoji row
 * calls RatingToggleButton directly, and stars are plain clickable icons.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyRatingType
import com.amplitude.android.engagement.types.SurveyResponseEmoji
import com.amplitude.android.engagement.types.SurveyResponseNPS
import com.amplitude.android.engagement.types.SurveyResponseNumber
import com.amplitude.android.engagement.types.getEmojiValue
import com.amplitude.android.engagement.types.getNPSValue
import com.amplitude.android.engagement.types.getNumberValue
import com.amplitude.android.engagement.ui.state.LocalSurveyResponse
import com.amplitude.android.engagement.ui.theme.FormControlTheme
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Used when the block sets no emojis; the first maps to value 1 and the last to 5.
 */
private val DEFAULT_EMOJIS = listOf("😞", "🙁", "😐", "🙂", "😀")

/**
 * Stars and numbers rate from 1 to options, NPS from 0 to 10, emojis from 1 to their count; the
 * lower and upper labels sit under the scale.
 */
@Composable
internal fun SurveyRatingView(block: SurveyRatingBlock) {
    val theme = NudgeTheme.theme
    val meta = block.meta
    val uuid = block.uuid
    val manager = LocalSurveyResponse.current
    // Reading the state value here makes the scale recompose whenever a new response is stored.
    val state = manager.surveyState.value
    val cell = Modifier.fillMaxWidth()
    Column(verticalArrangement = Arrangement.spacedBy(theme.formControlGaps.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            when (meta.type) {
                SurveyRatingType.STARS -> {
                    // No stored rating counts as 0, so no star is lit.
                    val rating = state.getNumberValue(uuid) ?: 0
                    val star = theme.starButton
                    // Stars up to the current rating take the selected colour, so a rating of 3
                    // out of 5 lights stars 1 to 3. With zero options, no star is drawn.
                    for (r in 1..meta.options) {
                        // StarRatingClick receives the response callback, the block and this
                        // star's value r.
                        val click = StarRatingClick(manager::onUserResponse, block, r)
                        Icon(
                            Icons.Filled.Star,
                            contentDescription = "$r",
                            tint = if (r <= rating) {
                                star.nudgeRatingStarColorSelected ?: theme.accentColor
                            } else {
                                star.nudgeRatingStarColor ?: theme.borderPrimaryColor
                            },
                            modifier = Modifier.size(star.height.dp).clickable { click() },
                        )
                    }
                }
                SurveyRatingType.NUMBERS -> {
                    // The scale starts at 1, so index 0 reports 1 and the last cell reports
                    // options. Each response also carries options as the scale maximum.
                    val scale = NumberScaleCell(
                        1,
                        state.getNumberValue(uuid),
                        { manager.onUserResponse(SurveyResponseNumber(uuid, it, meta.options)) },
                        theme.numberButton,
                        // Many cells share the width, so they drop to half padding.
                        (theme.numberButton.padding / 2).takeIf { meta.options > 5 },
                    )
                    // Weight 1 gives every cell an equal share of the row. Above five options the
                    // padding is halved, so with 7 options a theme padding of 12 becomes 6, while
                    // five or fewer options keep the theme's own padding.
                    repeat(meta.options) { Box(cell.weight(1f)) { scale(it) } }
                }
                SurveyRatingType.NPS -> {
                    // Always 11 cells from 0 to 10, sending 10 as the maximum regardless of
                    // meta.options.
                    val scale = NpsScaleCell(
                        0,
                        state.getNPSValue(uuid),
                        { manager.onUserResponse(SurveyResponseNPS(uuid, it, 10)) },
                        theme.numberButton,
                    )
                    repeat(11) { Box(cell.weight(1f)) { scale(it) } }
                }
                SurveyRatingType.EMOJIS -> {
                    val emojis = meta.emojis ?: DEFAULT_EMOJIS
                    // The stored emoji answer keeps its 1-based position as first, and a null
                    // answer selects nothing.
                    val selected = state.getEmojiValue(uuid)?.first
                    // Emoji i is reported as i + 1, with the list size as the maximum and the
                    // emoji itself attached.
                    emojis.forEachIndexed { i, emoji ->
                        RatingToggleButton(
                            label = emoji,
                            isSelected = selected == i + 1,
                            onClick = { manager.onUserResponse(SurveyResponseEmoji(uuid, i + 1, emojis.size, emoji)) },
                            formTheme = theme.emojiButton,
                            modifier = cell.weight(1f),
                        )
                    }
                }
            }
        }
        // The label row appears if either label has text, and the spacer pushes the two labels to
        // opposite ends.
        if (meta.lowerLabel.isNotBlank() || meta.upperLabel.isNotBlank()) {
            Row(Modifier.fillMaxWidth()) {
                Text(meta.lowerLabel, color = theme.contentSecondaryColor, style = theme.contentSmallFont())
                Spacer(Modifier.weight(1f))
                Text(meta.upperLabel, color = theme.contentSecondaryColor, style = theme.contentSmallFont())
            }
        }
    }
}

/**
 * A bordered cell of a rating scale; the selected one takes the active background and accent border.
 */
@Composable
internal fun RatingToggleButton(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    formTheme: FormControlTheme,
    modifier: Modifier = Modifier,
    fixedPadding: Float? = null,
) {
    val theme = NudgeTheme.theme
    val shape = RoundedCornerShape(formTheme.cornerRadius.dp)
    // Horizontal padding uses fixedPadding when it is given, otherwise the theme's padding. The
    // selected cell switches to the active background (falling back to the shared form-control
    // colour) and to the accent border.
    Box(
        modifier
            .height(formTheme.height.dp)
            .clip(shape)
            .background(
                if (isSelected) formTheme.activeBackgroundColor ?: theme.formControlActiveBackgroundColor else formTheme.backgroundColor,
            )
            .border(1.dp, if (isSelected) formTheme.baseAccent ?: theme.accentColor else formTheme.borderColor, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = (fixedPadding ?: formTheme.padding).dp),
        contentAlignment = Alignment.Center,
    ) {
        // A label longer than the cell's width is limited to one line instead of wrapping.
        Text(label, color = formTheme.contentColor, maxLines = 1, style = theme.contentFont(formTheme.fontWeight))
    }
}
