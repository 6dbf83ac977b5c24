package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// Marks the image as visible once the effect runs
internal class ImageBlockVisibleEffect(private val visible: MutableState<Boolean>) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused, and running this again leaves the flag true.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        visible.value = true
    }
}
