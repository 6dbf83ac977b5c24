/*
 * Renders free-text survey answers as themed Compose text fields. SurveyTextView reads its
 * starting text from the shared survey response manager once per uuid. It then records every edit
 * both in local state and with the manager, so the field and the stored answer stay in step.
 * SurveyTextField does the drawing. It picks the input or textarea theme by singleLine and reports
 * focus to the editing state and the keyboard host. It takes focus again when the host's restore
 * trigger points at its id, and it shows an error line once the text passes the maximum length.
 */
package com.amplitude.android.engagement.ui.formfactors.content.surveys

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.MAX_SURVEY_RESPONSE_LENGTH
import com.amplitude.android.engagement.types.SurveyResponseText
import com.amplitude.android.engagement.types.SurveyTextMeta
import com.amplitude.android.engagement.types.getTextValue
import com.amplitude.android.engagement.types.surveyResponseTooLongMessage
import com.amplitude.android.engagement.ui.LocalKeyboardRestoreHost
import com.amplitude.android.engagement.ui.LocalNudgeEditingState
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.state.LocalSurveyResponse
import com.amplitude.android.engagement.ui.theme.CSSShadow
import com.amplitude.android.engagement.ui.theme.FormControlTheme
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Short (one line, input theme) or long (textarea theme) free-text answer.
 */
@Composable
internal fun SurveyTextView(uuid: String, meta: SurveyTextMeta, singleLine: Boolean) {
    val manager = LocalSurveyResponse.current
    // The remember is keyed on uuid, so the manager's stored value is read only when a different
    // block is shown; later recompositions keep what the user typed. A block with no stored answer
    // starts as an empty string.
    var text by remember(uuid) { mutableStateOf(manager.surveyState.value.getTextValue(uuid).orEmpty()) }
    // Each keystroke replaces the local text and hands the manager the whole current field value,
    // not the change, so the stored answer always equals what the field shows.
    SurveyTextField(
        id = uuid,
        value = text,
        onValueChange = {
            text = it
            manager.onUserResponse(SurveyResponseText(uuid, it, it))
        },
        placeholder = meta.prompt,
        singleLine = singleLine,
    )
}

/**
 * Themed text field shared by the text blocks and the list's "other" option. Focus marks the nudge
 * as being edited and lets the keyboard come back to this field when the nudge is rebuilt.
 */
@Composable
internal fun SurveyTextField(
    id: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String?,
    singleLine: Boolean,
) {
    val theme = NudgeTheme.theme
    // The same singleLine flag also picks the shadow, the minimum line count (1 or 3) and the
    // placeholder alignment below, so a short field and a textarea differ in all of these
    // together.
    val formTheme: FormControlTheme = if (singleLine) theme.input else theme.textarea
    val editingState = LocalNudgeEditingState.current
    val keyboardHost = LocalKeyboardRestoreHost.current
    // The requester is remembered so the same instance stays attached to this field across
    // recompositions; the restore effect below relies on that to focus the right field.
    val focusRequester = remember { FocusRequester() }
    // Keyed on the trigger value, so the effect runs again each time the host changes it. Nothing
    // happens while the trigger is zero or when another field's id is the focused one. The
    // matching field requests focus and then asks the host to clear the trigger.
    LaunchedEffect(keyboardHost.restoreTrigger.value) {
        if (keyboardHost.restoreTrigger.value > 0 && keyboardHost.focusedTextBlockId.value == id) {
            focusRequester.requestFocus()
            keyboardHost.clearRestoreTrigger()
        }
    }
    val shape = RoundedCornerShape(formTheme.cornerRadius.dp)
    Column(Modifier.fillMaxWidth()) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .conditional(formTheme.shadow != CSSShadow.none) {
                    // The shadow is added only when the theme defines one, and short fields and
                    // textareas use different shadow modifiers.
                    if (singleLine) ShortTextShadow(this) else TextareaShadow(this)
                }
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // Only gaining focus is reported; losing focus does nothing here. The id
                    // passed to the host is what the restore effect above compares against.
                    if (it.isFocused) {
                        editingState.onFocusGained()
                        keyboardHost.onTextInputFocusGained(id)
                    }
                }
                .heightIn(min = formTheme.height.dp)
                .background(formTheme.backgroundColor, shape)
                .border(1.dp, formTheme.borderColor, shape)
                .padding(formTheme.padding.dp),
            textStyle = theme.contentFont().copy(color = formTheme.contentColor),
            singleLine = singleLine,
            minLines = if (singleLine) 1 else 3,
            cursorBrush = SolidColor(theme.accentColor),
            decorationBox = { inner ->
                Box(contentAlignment = if (singleLine) Alignment.CenterStart else Alignment.TopStart) {
                    // The placeholder shows only while the value is empty and a prompt exists, and
                    // it falls back to the secondary content color when the theme sets no
                    // placeholder color.
                    if (value.isEmpty() && placeholder != null) {
                        Text(placeholder, style = theme.contentFont(), color = formTheme.placeholderColor ?: theme.contentSecondaryColor)
                    }
                    // The inner field is drawn after the placeholder, so the cursor and the typed
                    // text sit on top of it.
                    inner()
                }
            },
        )
        // Input is not cut off at the limit. The extra text stays in the field and only the count
        // over the limit is passed to the message: with a limit of 500, a 512-character answer
        // passes 12.
        if (value.length > MAX_SURVEY_RESPONSE_LENGTH) {
            Text(
                surveyResponseTooLongMessage(value.length - MAX_SURVEY_RESPONSE_LENGTH),
                modifier = Modifier.align(Alignment.End),
                color = theme.contentErrorColor,
                style = theme.contentSmallFont(),
            )
        }
    }
}
