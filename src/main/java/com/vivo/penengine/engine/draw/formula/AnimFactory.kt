package com.vivo.penengine.engine.draw.formula

import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart

import cj.d_2
import cj.e_2

import com.vivo.springkit.wrapper.b_2

/**
 * Holds no per-animation state. The two property objects are shared by every animator it creates.
 */
object AnimFactory {

    // Create basic alpha change animation
    fun createAlphaAnimator(
        startAlpha: Float,
        targetAlpha: Float,
        duration: Long,
        interpolator: PathInterpolator,
        onStart: () -> Unit = {},
        onEnd: () -> Unit = {},
        onUpdate: (Int) -> Unit
    ): ValueAnimator {
        return ValueAnimator.ofFloat(startAlpha, targetAlpha).apply {
            this.duration = duration
            this.interpolator = interpolator
            // Maps the animated fraction to an integer alpha by multiplying by 255 and truncating
            // toward zero, so 0.5 gives 127. Start or target values outside 0..1 give results
            // outside 0..255.
            addUpdateListener { anim ->
                val value = (anim.animatedValue as Float * 255).toInt()
                onUpdate(value)
            }
            doOnEnd { onEnd() }
            doOnStart { onStart() }
        }
    }

    private val yProperty = object : b_2<PositionHolder>("Y") {
        override fun getValue(obj: PositionHolder) = obj.y
        override fun setValue(obj: PositionHolder, value: Float) {
            obj.y = value
        }
    }

    private val scaleProperty = object : b_2<ScaleHolder>("SCALE") {
        override fun getValue(obj: ScaleHolder) = obj.scale
        override fun setValue(obj: ScaleHolder, value: Float) {
            obj.scale = value
        }
    }

    /**
     * Unlike createCenterScaleAnim, stiffness and damping ratio have no defaults here and are
     * passed straight to the spring target.
     */
    fun createSpringAnima(
        startY: Float,
        targetY: Float,
        stiffness: Float,
        dampingRatio: Float,
        onUpdate: (Float) -> Unit
    ): d_2 {
        // Each call builds its own PositionHolder, so separate animators never share a position
        // value.
        val animator = d_2(PositionHolder(startY), yProperty)
        animator.t(e_2(targetY).apply {
            f(stiffness)
            d(dampingRatio)
        })
        animator.b { _, value, _ -> onUpdate(value) }
        return animator
    }

    /**
     * Create highlight center scale animation
     * @param startScale Start scale
     * @param targetScale Target scale
     * @param stiffness Spring stiffness
     * @param damping Damping ratio
     * @param onUpdate Update callback
     * @return Spring animator instance
     */
    fun createCenterScaleAnim(
        startScale: Float,
        targetScale: Float,
        stiffness: Float = 200f,
        damping: Float = 0.7f,
        onUpdate: (Float) -> Unit
    ): d_2 {
        // A fresh ScaleHolder per call keeps scale state independent between animators.
        val animator = d_2(ScaleHolder(startScale), scaleProperty)
        animator.t(e_2(targetScale).apply {
            f(stiffness)
            d(damping)
        })
        animator.b { _, value, _ -> onUpdate(value) }
        animator.i(0.0001f)
        animator.k(startScale)
        return animator
    }

    /**
     * Object for holding position data
     * @property y Current Y coordinate value
     */
    data class PositionHolder(var y: Float = 0f)

    /**
     * Object for holding scale data
     * @property scale Current scale value
     */
    data class ScaleHolder(var scale: Float)
}
