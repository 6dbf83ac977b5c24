/*
 * Keeps the current survey answer as Compose state and broadcasts every non-null answer through
 * responseEvents; a null answer only clears the state.
 */
package com.amplitude.android.engagement.ui.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.amplitude.android.engagement.types.SurveyResponse
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class SurveyResponseManager(initial: SurveyResponse?) {
    val surveyState: MutableState<SurveyResponse?> = mutableStateOf(initial)

    private val _responseEvents = MutableSharedFlow<SurveyResponse>(extraBufferCapacity = 64)
    val responseEvents: SharedFlow<SurveyResponse> = _responseEvents.asSharedFlow()

    fun onUserResponse(response: SurveyResponse?) {
        surveyState.value = response
        // tryEmit never suspends; if the 64-slot buffer is full, the event is dropped.
        response?.let { _responseEvents.tryEmit(it) }
    }
}
