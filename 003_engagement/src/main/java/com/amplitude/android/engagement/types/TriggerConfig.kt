/*
 * Wraps five kinds of trigger configuration in one sealed type so callers can branch on the
 * variant; each variant forwards its config's data, or for Simple its type, through a getter that
 * reads the wrapped config on every access.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * No variant is marked serializable on its own, so every variant is encoded and decoded only
 * through TriggerConfigSerializer.
 */
@Serializable(with = TriggerConfigSerializer::class)
sealed class TriggerConfig {
    data class Simple(val config: SimpleTriggerConfig) : TriggerConfig() {
        val type: SimpleNudgeTriggerType
            get() = config.type
    }

    data class Event(val config: EventTriggerConfig) : TriggerConfig() {
        val data: EventData
            get() = config.data
    }

    data class ElementAppeared(val config: ElementAppearedTriggerConfig) : TriggerConfig() {
        val data: ElementAppearedData
            get() = config.data
    }

    data class ElementClicked(val config: ElementClickedTriggerConfig) : TriggerConfig() {
        val data: ElementClickedData
            get() = config.data
    }

    data class AfterTime(val config: AfterTimeTriggerConfig) : TriggerConfig() {
        val data: AfterTimeData
            get() = config.data
    }
}
