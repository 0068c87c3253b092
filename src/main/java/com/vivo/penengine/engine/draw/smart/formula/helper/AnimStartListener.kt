/*
 * Adapts Animator.AnimatorListener to one callback: onStart runs when the animation starts, while
 * end, cancel and repeat events do nothing.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import android.animation.Animator

internal class AnimStartListener(private val onStart: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) = onStart()
    override fun onAnimationEnd(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit
    override fun onAnimationRepeat(animator: Animator) = Unit
}
