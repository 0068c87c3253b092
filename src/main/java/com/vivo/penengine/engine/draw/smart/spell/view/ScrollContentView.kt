/*
 * A LinearLayout that scrolls its content horizontally with a Scroller animation, either smoothly
 * or by jumping straight to a position. computeScroll moves the view one frame at a time and
 * records the current X in curScrollX. Both scroll methods use that field as their start point.
 */
package com.vivo.penengine.engine.draw.smart.spell.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import android.widget.Scroller

import com.vivo.penengine.common.util.LogUtil

open class ScrollContentView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    companion object {
        private const val TAG = "ScrollContentView"
    }

    /**
     * The cubic curve starts fast and eases into the end position.
     */
    open val scroller: Scroller = Scroller(context, PathInterpolator(0.25f, 0.13f, 0.2f, 1.0f))
    /**
     * Tracks the X offset set through this class. A scrollTo call made elsewhere does not update
     * it.
     */
    private var curScrollX: Int = 0

    /**
     * Called during drawing. postInvalidate asks for another frame, so the animation keeps
     * advancing until the Scroller reports that it has finished.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            curScrollX = scroller.currX
            postInvalidate()
        }
    }

    fun scrollTargetDistance(distance: Int) {
        LogUtil.d(TAG, "scrollTargetDistance: $distance")
        if (distance == 0) {
            return
        }
        // Starts from curScrollX, so a new scroll begins mid-animation at the last computed frame.
        // Y stays 0 and each run lasts 300 ms.
        scroller.startScroll(curScrollX, 0, distance, 0, 300)
        postInvalidate()
    }

    fun scrollTargetPosition(target: Int, smooth: Boolean) {
        LogUtil.d(TAG, "scrollTargetPosition: $curScrollX -> $target, $smooth")
        if (target == curScrollX) {
            return
        }
        if (smooth) {
            // For example, with curScrollX at 100 and a target of 250, the distance is 150 and the
            // view animates from 100 to 250.
            val distance = target - curScrollX
            scrollTargetDistance(distance)
        } else {
            scrollTo(target, 0)
            curScrollX = target
            postInvalidate()
        }
    }
}
