/*
 * Public modifiers that tag a composable with a mask mode by appending a MaskElement; @Keep keeps
 * them through code shrinking.
 */
package com.amplitude.android.sessionreplay.compose

import androidx.annotation.Keep
import androidx.compose.ui.Modifier
import com.amplitude.android.sessionreplay.Constants

@Keep
public fun Modifier.ampMask(): Modifier = this.then(MaskElement(Constants.tagMask))

@Keep
public fun Modifier.ampUnmask(): Modifier = this.then(MaskElement(Constants.tagUnmask))

@Keep
public fun Modifier.ampBlock(): Modifier = this.then(MaskElement(Constants.tagBlock))

/**
 * Uses a literal mode string rather than a Constants value.
 */
@Keep
public fun Modifier.ampBitmap(): Modifier = this.then(MaskElement("amp-bitmap"))
