/*
 * Reports onCancel whenever the animation ends, which the platform also calls after a cancel.
 */
package com.vivo.camerascan.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimEndOnlyListener(private val callback: ScaleCropImageView.CropCallback?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        callback?.onCancel()
    }
}
