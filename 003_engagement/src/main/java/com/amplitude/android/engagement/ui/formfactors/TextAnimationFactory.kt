/*
 * Creates a new TextAnimation on each call: TYPEWRITER gives a typewriter animation, and NONE
 * gives one that shows the text at once.
 */
package com.amplitude.android.engagement.ui.formfactors

object TextAnimationFactory {
    fun createAnimation(type: TextAnimationType): TextAnimation {
        return when (type) {
            TextAnimationType.TYPEWRITER -> TypewriterAnimation()
            TextAnimationType.NONE -> NoAnimation()
        }
    }
}
