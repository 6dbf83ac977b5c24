/*
 * Forwards carousel step requests to one replaceable handler; a request made before any handler is
 * set is silently dropped.
 */
package com.amplitude.android.engagement.ui

/**
 * Controller for carousel navigation actions.
 */
internal class CarouselNavigationController {
    private var navigateToStepHandler: ((Int) -> Unit)? = null
    
    fun setNavigateHandler(handler: (Int) -> Unit) {
        this.navigateToStepHandler = handler
    }
    
    fun navigateToStep(stepIndex: Int) {
        navigateToStepHandler?.invoke(stepIndex)
    }
}
