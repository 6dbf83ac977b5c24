/*
 * Defines four debug statuses that serialize under lowercase names, and gives each a Material icon
 * and a theme color for Compose UI.
 */
package com.amplitude.android.engagement.types

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.amplitude.android.engagement.ui.theme.DebugTheme
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DebugStatus {
    @SerialName("success")
    SUCCESS,

    @SerialName("warning")
    WARNING,

    @SerialName("info")
    INFO,

    @SerialName("error")
    ERROR,
    /**
     * The semicolon ends the entry list so the properties below can follow.
     */
    ;

    val icon: ImageVector
        @Composable
        get() =
            when (this) {
                SUCCESS -> Icons.Default.CheckCircle
                WARNING -> Icons.Default.Warning
                INFO -> Icons.Default.Info
                ERROR -> Icons.Default.Error
            }

    val color: Color
        @Composable
        get() =
            when (this) {
                SUCCESS -> DebugTheme.alertPositivePlus02
                WARNING -> DebugTheme.alertNoticePlus02
                INFO -> DebugTheme.alertInformativePlus02
                // ERROR takes the base error shade, unlike the Plus02 shades used by the other
                // three.
                ERROR -> DebugTheme.alertErrorBase
            }
}
