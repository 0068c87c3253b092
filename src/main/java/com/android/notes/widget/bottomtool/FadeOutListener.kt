/*
 * Sets the watched view to GONE when its animation ends, so the view stays drawn while the fade
 * plays and then leaves the layout.
 */
package com.android.notes.widget.bottomtool

import android.view.View
import android.view.animation.Animation

/**
 * @className FadeOutListener
 * @packageName com.android.notes.widget.bottomtool
 */
class FadeOutListener(private val view: View) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}
