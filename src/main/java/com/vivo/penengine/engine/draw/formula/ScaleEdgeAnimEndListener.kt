/*
 * Resumes the suspended coroutine on a normal end and cancels it on a canceled end. Calls that
 * arrive after the continuation stops being active are ignored.
 */
package com.vivo.penengine.engine.draw.formula

import cj.b_2
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 边缘缩放动画结束监听器
 *
 * @property cont 挂起的协程
 */
internal class ScaleEdgeAnimEndListener(
    private val cont: CancellableContinuation<Unit>
) : b_2.q_2 {
    override fun onAnimationEnd(
        animation: b_2?,
        canceled: Boolean,
        value: Float,
        velocity: Float
    ) {
        if (cont.isActive && cont.isActive) {
            if (canceled) {
                cont.cancel()
            } else {
                cont.resume(Unit)
            }
        }
    }
}
