/*
 * Shows a single- or multiple-choice survey question and writes every change through the survey
 * response manager from LocalSurveyResponse. Options are built once per block as (index, option)
 * pairs, so a shuffled order still reports the original indices. The current selection and the
 * other-option text are read back from the manager's survey state. A tap goes through toggle,
 * which computes the new index list, and then respond, which maps the indices to labels and builds
 * the response.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyResponseMultiSelect
import com.amplitude.android.engagement.types.SurveyResponseSelect
import com.amplitude.android.engagement.types.getMultiSelectValues
import com.amplitude.android.engagement.types.getSelectValue
import com.amplitude.android.engagement.ui.state.LocalSurveyResponse
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Single ("single") or multiple choice list. Answers carry the option's index in the block's
 * options; the "other" option comes last with index options.size and its typed text.
 */
@Composable
internal fun SurveyListView(block: SurveyListBlock) {
    val theme = NudgeTheme.theme
    val meta = block.meta
    val manager = LocalSurveyResponse.current
    val state = manager.surveyState.value
    // Any list type other than "single" counts as multiple choice.
    val multi = meta.listType != "single"
    val otherIndex = meta.options.size
    // Remembered per block, so a random order is drawn once and stays stable across
    // recompositions.
    val options = remember(block) {
        val listed = meta.options.mapIndexed { i, label -> i to SurveyListOption(label, false, null) }
        // The other option appears only when enabled is exactly true. A null label falls back to
        // "Other".
        val other = meta.otherOption?.takeIf { it.enabled == true }
            ?.let { otherIndex to SurveyListOption(it.label ?: "Other", true, it.placeholderLabel) }
        (if (meta.isOrderRandom) listed.shuffled() else listed) + listOfNotNull(other)
    }
    // The selection comes from the stored response rather than local state, so the view always
    // shows what the manager holds.
    val selected = if (multi) {
        state.getMultiSelectValues(block.uuid)?.indexList.orEmpty()
    } else {
        listOfNotNull(state.getSelectValue(block.uuid)?.index)
    }
    // Seeded from whichever stored response carries other text, and reset only when the block uuid
    // changes.
    var otherText by remember(block.uuid) {
        mutableStateOf(
            (state.getMultiSelectValues(block.uuid)?.otherText ?: state.getSelectValue(block.uuid)?.otherText).orEmpty(),
        )
    }
    // Other text is sent only while the other index is among the chosen ones. Single choice always
    // produces a select response, while multiple choice with nothing chosen sends null.
    val respond = { indices: List<Int> ->
        val labels = indices.map { i -> options.first { it.first == i }.second.label }
        val other = otherText.takeIf { otherIndex in indices }
        manager.onUserResponse(
            when {
                // single() needs exactly one index. toggle passes exactly one in single mode, and
                // the text field passes the selection only while the other option is the selected
                // one.
                !multi -> SurveyResponseSelect(block.uuid, indices.single(), labels.single(), other)
                indices.isEmpty() -> null
                else -> SurveyResponseMultiSelect(block.uuid, indices, labels, other)
            },
        )
    }
    // With selected [0, 2], tapping 1 gives [0, 1, 2] and tapping 2 gives [0]. Single choice just
    // resends the tapped index, even when it is already chosen.
    val toggle = { index: Int ->
        respond(
            when {
                !multi -> listOf(index)
                index in selected -> selected - index
                else -> (selected + index).sorted()
            },
        )
    }
    // Multiple choice uses checkbox styling and single choice uses radio styling.
    val formTheme = if (multi) theme.checkbox else theme.radioOption
    val accent = formTheme.baseAccent ?: theme.accentColor
    // A layout corner radius, when set, overrides the control's own corner radius.
    val shape = RoundedCornerShape((formTheme.layoutCornerRadius ?: formTheme.cornerRadius).dp)
    Column(verticalArrangement = Arrangement.spacedBy(theme.formControlGaps.dp)) {
        options.forEach { (index, option) ->
            val isSelected = index in selected
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(
                        if (isSelected) formTheme.activeBackgroundColor ?: theme.formControlActiveBackgroundColor else formTheme.backgroundColor,
                    )
                    .border(1.dp, if (isSelected) accent else formTheme.borderColor, shape)
                    .clickable { toggle(index) }
                    .padding(formTheme.padding.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (multi) {
                    // The controls take no click handler, so the row's clickable is the only place
                    // a tap is handled.
                    Checkbox(isSelected, onCheckedChange = null, colors = CheckboxDefaults.colors(checkedColor = accent))
                } else {
                    RadioButton(isSelected, onClick = null, colors = RadioButtonDefaults.colors(selectedColor = accent))
                }
                Text(option.label, color = formTheme.contentColor, style = theme.contentFont())
            }
            // Each keystroke stores the text and resends the current selection, so the response
            // carries the new text.
            if (option.isOther && isSelected) {
                SurveyTextField(
                    id = "${block.uuid}-other",
                    value = otherText,
                    onValueChange = {
                        otherText = it
                        respond(selected)
                    },
                    placeholder = option.otherPlaceholder,
                    singleLine = true,
                )
            }
        }
    }
}
