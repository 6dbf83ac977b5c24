/*
 * Builds sample NudgeStep objects for previews. Each single-step builder wraps a title and content
 * list in a NudgeStep, and its formFactor carries the settings for that presentation style. The
 * list builders call these single-step builders to put together tours, a survey and tooltip
 * sequences. Every parameter has a default, so callers override only what they need. The object
 * holds no state, and each call returns new objects.
 */
package com.amplitude.android.engagement.types

import kotlin.random.Random

/**
 * Factory object for creating sample NudgeStep instances for preview purposes.
 */
object NudgeStepFactory {
    
    /**
     * Creates a modal step with configurable properties, optional text animation and media position.
     */
    fun createModalStep(
        id: Int = Random.nextInt(1000, 9999),
        title: String = "Modal Step",
        content: List<ContentBlock> = createDefaultContent(),
        layout: NudgeStepLayout = NudgeStepLayout.CLASSIC,
        textAnimation: String? = null,
        mediaPosition: String? = null
    ): NudgeStep {
        // Modal is the only form factor here that takes textAnimation and mediaPosition. Both are
        // plain strings, default to null, and are passed through unchecked.
        return NudgeStep(
            id = id,
            title = title,
            content = content,
            formFactor = ModalFormFactor(
                layout = layout,
                textAnimation = textAnimation,
                mediaPosition = mediaPosition
            )
        )
    }
    
    /**
     * Creates a banner step with configurable properties.
     */
    fun createBannerStep(
        id: Int = Random.nextInt(1000, 9999),
        title: String = "Banner Step",
        content: List<ContentBlock> = createDefaultContent(),
        position: BannerPosition = BannerPosition.BOTTOM,
        placement: BannerPlacement = BannerPlacement.DEFAULT,
        sticky: Boolean = false,
        layout: NudgeStepLayout = NudgeStepLayout.CLASSIC
    ): NudgeStep {
        // The default banner sits at the bottom, uses the default placement and is not sticky.
        return NudgeStep(
            id = id,
            title = title,
            content = content,
            formFactor = BannerFormFactor(
                position = position,
                placement = placement,
                sticky = sticky,
                layout = layout,
            )
        )
    }
    
    /**
     * Creates a popover step with configurable properties.
     */
    fun createPopoverStep(
        id: Int = Random.nextInt(1000, 9999),
        title: String = "Popover Step",
        content: List<ContentBlock> = createDefaultContent(),
        position: PopoverPosition = PopoverPosition.CENTER,
        layout: NudgeStepLayout = NudgeStepLayout.CLASSIC
    ): NudgeStep {
        // Random.nextInt(1000, 9999) excludes its upper bound, so the default ids fall in
        // 1000..9998. Ids drawn in separate calls are not guaranteed to be distinct.
        return NudgeStep(
            id = id,
            title = title,
            content = content,
            formFactor = PopoverFormFactor(
                position = position,
                layout = layout
            )
        )
    }
    
    /**
     * Creates a pin step with configurable properties.
     */
    fun createPinStep(
        id: Int = Random.nextInt(1000, 9999),
        title: String = "Pin Step",
        content: List<ContentBlock> = createDefaultContent(),
        anchor: String = "preview-anchor",
        position: PinPosition = PinPosition.AUTO,
        alignment: PinAlignment = PinAlignment.CENTER,
        layout: NudgeStepLayout = NudgeStepLayout.CLASSIC
    ): NudgeStep {
        // The default anchor is the literal "preview-anchor", so a preview that needs to point at
        // a real element must pass its own anchor.
        return NudgeStep(
            id = id,
            title = title,
            content = content,
            formFactor = PinFormFactor(
                anchor = anchor,
                position = position,
                alignment = alignment,
                layout = layout
            )
        )
    }
    
    /**
     * Creates a tooltip step with configurable properties.
     */
    fun createTooltipStep(
        id: Int = Random.nextInt(1000, 9999),
        title: String = "Tooltip Step",
        content: List<ContentBlock> = createDefaultContent(),
        anchor: String = "preview-anchor",
        showOn: TooltipShowOn = TooltipShowOn.HOVER,
        marker: Marker = createDefaultBeaconMarker(),
        layout: NudgeStepLayout = NudgeStepLayout.CLASSIC
    ): NudgeStep {
        // By default the tooltip shows on hover and uses the beacon marker from
        // createDefaultBeaconMarker.
        return NudgeStep(
            id = id,
            title = title,
            content = content,
            formFactor = TooltipFormFactor(
                anchor = anchor,
                showOn = showOn,
                marker = marker,
                layout = layout
            )
        )
    }
    
    /**
     * Creates a list of sample tour steps for preview.
     */
    fun createTourSteps(count: Int = 3): List<NudgeStep> {
        // Index 0 is a welcome modal, 1 a bottom-right popover and 2 a bottom banner. Later
        // indices are numbered modals, so count 5 adds "Tour Step 4" and "Tour Step 5". Count 1
        // yields only the welcome modal, and count 0 yields an empty list.
        return List(count) { index ->
            when (index) {
                0 -> createModalStep(title = "Welcome to the Tour")
                1 -> createPopoverStep(title = "Feature Overview", position = PopoverPosition.BOTTOM_RIGHT)
                2 -> createBannerStep(title = "Final Step", position = BannerPosition.BOTTOM)
                else -> createModalStep(title = "Tour Step ${index + 1}")
            }
        }
    }
    
    /**
     * Creates a sample survey step.
     */
    fun createSurveySteps(): List<NudgeStep> {
        // Returns one modal holding a prompt above a five-option star rating labelled Poor to
        // Great. The uuid "rating-1" is fixed, so it repeats on every call.
        return listOf(
            createModalStep(
                title = "Customer Feedback",
                content = listOf(
                        MarkdownBlock(MarkdownMeta(value = "How was your experience?")),
                        SurveyRatingBlock(
                            uuid = "rating-1",
                            meta = SurveyRatingMeta(
                                type = SurveyRatingType.STARS,
                                lowerLabel = "Poor",
                                upperLabel = "Great",
                                options = 5
                            )
                        )
                )
            )
        )
    }
    
    /**
     * Creates a list of tooltip steps for preview.
     */
    fun createTooltipSteps(count: Int = 3): List<NudgeStep> {
        return List(count) { index ->
             val title = "Help Tip ${index + 1}"
             // Title and anchor are 1-based, so index 0 gives "Help Tip 1" anchored to
             // "element-1".
             val anchor = "element-${index + 1}"
             
             // Vary marker types by index
             val marker = when (index % 3) {
                 // The marker cycles with period three. Indices 0, 3 and 6 get the beacon, 1 and 4
                 // an info-circle icon on the left at offset "-10", and 2 and 5 an image on the
                 // right at offset "10".
                 0 -> createDefaultBeaconMarker()
                 1 -> IconMarker(
                     icon = IconType.INFO_CIRCLE,
                     positioning = MarkerPositioning(
                         position = TooltipPosition.LEFT,
                         offset = OffsetValue("-10", "0")
                     )
                 )
                 else -> ImageMarker(
                     source = "help-icon.png",
                     positioning = MarkerPositioning(
                         position = TooltipPosition.RIGHT,
                         offset = OffsetValue("10", "0")
                     )
                 )
             }
             
             // Only title, anchor and marker vary, so the id stays random and showOn stays hover.
             createTooltipStep(
                 title = title,
                 anchor = anchor,
                 marker = marker
             )
        }
    }
    
    /**
     * Default content for every single-step builder: a markdown line plus a Continue button whose
     * action is CompleteAction. It is rebuilt on each call because the default argument expression
     * is evaluated per call.
     */
    private fun createDefaultContent(): List<ContentBlock> {
        return listOf(
            MarkdownBlock(MarkdownMeta(value = "This is a preview step with some sample content.")),
            ButtonBlock(
                meta = ButtonMeta(
                    label = "Continue",
                    action = CompleteAction()
                )
            )
        )
    }
    
    /**
     * Places the beacon to the right of the anchor. Offsets are passed as strings, "10"
     * horizontally and "0" vertically.
     */
    private fun createDefaultBeaconMarker(): Marker {
        return BeaconMarker(
            positioning = MarkerPositioning(
                position = TooltipPosition.RIGHT,
                offset = OffsetValue("10", "0")
            )
        )
    }
}
