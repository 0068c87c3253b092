/*
 * Adapts Animator.AnimatorListener to one callback: onEnd runs when the animation ends, while
 * start, cancel and repeat events do nothing.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import android.animation.Animator

internal class AnimEndListener(private val onEnd: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) = onEnd()
    override fun onAnimationStart(animator: Animator) = Unit
    override fun onAnimationCancel(animator: Animator) = Unit
    override fun onAnimationRepeat(animator: Animator) = Unit
}
