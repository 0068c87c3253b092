/*
 * Sets the view to GONE only after the animation ends, so the slide-out plays fully before the
 * view drops out of layout.
 */
package com.android.notes.widget.bottomtool

import android.view.View
import android.view.animation.Animation

/**
 * @className SlideOutListener
 * @packageName com.android.notes.widget.bottomtool
 */
class SlideOutListener(private val view: View) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationStart(animation: Animation) {}
}
