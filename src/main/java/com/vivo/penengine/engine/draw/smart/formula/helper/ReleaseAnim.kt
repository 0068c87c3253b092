/*
 * Cancels animJob if it is still active, then passes the swipe, alpha, scale and insert animators
 * to releaseAnimIfNeed.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import com.vivo.penengine.common.util.LogUtil

internal fun FormulaAnimHelper.releaseAnim() {
    LogUtil.d("FormulaAnimHelper", "release anim")
    animJob?.let { if (it.isActive) it.cancel() }
    releaseAnimIfNeed(swipeAnimator)
    releaseAnimIfNeed(alphaAnimator)
    releaseAnimIfNeed(scaleAnimator)
    releaseAnimIfNeed(insertAnimator)
}
