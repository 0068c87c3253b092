package com.vivo.camerascan.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Reports onComplete on cancel as well as on end, so a canceled run still counts as done.
 */
class ScaleAnimEndListener(private val callback: ScaleCropImageView.CropCallback?) : AnimatorListenerAdapter() {
    private var canceled = false

    override fun onAnimationEnd(animator: Animator) {
        super.onAnimationEnd(animator)
        val wasCanceled = canceled
        canceled = false
        if (!wasCanceled) callback?.onComplete()
    }

    override fun onAnimationCancel(animator: Animator) {
        super.onAnimationCancel(animator)
        canceled = true
        callback?.onComplete()
    }
}
