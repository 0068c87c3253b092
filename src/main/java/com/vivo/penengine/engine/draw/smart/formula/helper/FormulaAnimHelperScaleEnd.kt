/*
 * Scale animation end listener that resumes the waiting coroutine on a normal finish and cancels
 * it on a forced end, logging either way.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import animation.AnimationCallback
import com.vivo.penengine.common.util.LogUtil
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

private class FormulaAnimHelperScaleEnd(private val cont: CancellableContinuation<Unit>) : AnimationCallback.EndListener {
    override fun onAnimationEnd(bean: AnimationCallback?, isForceEnd: Boolean, translateX: Float, translateY: Float) {
        if (cont.isActive) {
            if (isForceEnd) {
                cont.cancel()
            } else {
                cont.resume(Unit)
            }
        }
        LogUtil.d("FormulaAnimHelper","startScaleAnim: complete")
    }

}
