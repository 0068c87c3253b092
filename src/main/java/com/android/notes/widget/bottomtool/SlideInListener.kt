/*
 * Shows the view when the animation starts and holds the menu's animating flag true until it ends,
 * so the menu can tell a slide-in is running.
 */
package com.android.notes.widget.bottomtool

import android.view.View
import android.view.animation.Animation

class SlideInListener(
    private val view: View,
    private val menu: VivoBottomMenu
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
        view.visibility = View.VISIBLE
        menu.animating = true
    }

    override fun onAnimationEnd(animation: Animation) {
        menu.animating = false
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
