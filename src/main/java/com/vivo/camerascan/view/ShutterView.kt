/*
 * Plays a quick shrink-and-restore pulse on the shutter image each time it is clicked, using one
 * AnimatorSet built in init and reused.
 */
package com.vivo.camerascan.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.animation.PathInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.vivo.camerascan.utils.BezierCurve

/**
 * @description 快门button
 */
class ShutterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    private val animatorSet = AnimatorSet()

    init {
        // Both axes go from 1 to 0.9 and back to 1 over 300 ms, so the view ends at its normal
        // size.
        val scaleXAnimator =
            ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.9f, 1f)
        val scaleYAnimator =
            ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.9f, 1f)

        // The path from BezierCurve.createPath with these two control points shapes both scale
        // animators alike.
        val interpolator: TimeInterpolator? = PathInterpolator(
            BezierCurve.createPath(
                PointF(0.25f, 0.10f),
                PointF(0.25f, 1.00f)
            )
        )
        scaleXAnimator.interpolator = interpolator
        scaleYAnimator.interpolator = interpolator
        animatorSet.duration = 300
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
    }

    override fun performClick(): Boolean {
        playShutterAnimation()
        return super.performClick()
    }

    private fun playShutterAnimation() {
        // Cancelling first lets repeated taps restart the pulse from scale 1.
        if (animatorSet.isRunning) {
            animatorSet.cancel()
        }
        animatorSet.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the pulse once the view leaves the window.
        if (animatorSet.isRunning) {
            animatorSet.cancel()
        }
    }
}
