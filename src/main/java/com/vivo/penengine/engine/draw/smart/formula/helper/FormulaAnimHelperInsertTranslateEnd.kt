package com.vivo.penengine.engine.draw.smart.formula.helper

import animation.AnimViewBean
import com.vivo.penengine.common.util.LogUtil
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class FormulaAnimHelperInsertTranslateEnd(private val cont: CancellableContinuation<Unit>) : AnimViewBean.AnimationEndListener {
    override fun onAnimationEnd(bean: AnimViewBean?, isForceEnd: Boolean, translateX: Float, translateY: Float) {
        if (cont.isActive) {
            // A forced end cancels the waiting coroutine instead of resuming it, so code after the
            // wait does not run.
            if (isForceEnd) {
                cont.cancel()
            } else {
                cont.resume(Unit)
            }
        }
        LogUtil.d("FormulaAnimHelper","startInsertTranslateAnim: complete")
    }

}
