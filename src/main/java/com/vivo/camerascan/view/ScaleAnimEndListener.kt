package com.vivo.camerascan.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Reports onComplete on end, which the platform also calls after a cancel, so a canceled run
 * still counts as done.
 */
class ScaleAnimEndListener(private val callback: ScaleCropImageView.CropCallback?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        super.onAnimationEnd(animator)
        callback?.onComplete()
    }
}
