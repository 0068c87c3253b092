/*
 * Animation end listener that turns the end of the insert translate animation into the end of a
 * suspended coroutine's wait: a natural finish resumes it, a forced end cancels it.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import animation.AnimationCallback
import com.vivo.penengine.common.util.LogUtil
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class FormulaAnimHelperInsertTranslateEnd(private val cont: CancellableContinuation<Unit>) : AnimationCallback.EndListener {
    override fun onAnimationEnd(bean: AnimationCallback?, isForceEnd: Boolean, translateX: Float, translateY: Float) {
        if (cont.isActive) {
            // A forced end cancels the coroutine, so the awaiting caller gets a cancellation
            // instead of going on as if the move had finished.
            if (isForceEnd) {
                cont.cancel()
            } else {
                cont.resume(Unit)
            }
        }
        LogUtil.d("FormulaAnimHelper","startInsertTranslateAnim: complete")
    }

}
