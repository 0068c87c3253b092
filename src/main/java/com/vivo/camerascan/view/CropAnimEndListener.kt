package com.vivo.camerascan.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Reports onComplete on cancel as well as on end, so a canceled run still counts as done.
 */
class CropAnimEndListener(private val callback: ScaleCropImageView.CropCallback?) : AnimatorListenerAdapter() {
    private var canceled = false

    override fun onAnimationEnd(animator: Animator) {
        super.onAnimationEnd(animator)
        if (canceled) {
            canceled = false
            return
        }
        callback?.onComplete()
    }

    override fun onAnimationCancel(animator: Animator) {
        super.onAnimationCancel(animator)
        canceled = true
        callback?.onComplete()
    }
}
