/*
 * Wraps a suspended coroutine so that running this action resumes it once, even if the alpha
 * animation's normal completion path never reached it.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import com.vivo.penengine.common.util.LogUtil
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 结果已经完全出来的前提下，但可能没执行到continuation，进行补偿
 * */
class FormulaAnimHelperInsertAlphaResume(private val cont: CancellableContinuation<Unit>) : () -> Unit {
    override fun invoke() {
        // The check skips resuming a continuation that is already resumed or cancelled, so a late
        // or repeated call only logs.
        if (cont.isActive) {
            cont.resume(Unit)
        }
        LogUtil.d("FormulaAnimHelper","startInsertAlphaAnim: complete")
    }
}
