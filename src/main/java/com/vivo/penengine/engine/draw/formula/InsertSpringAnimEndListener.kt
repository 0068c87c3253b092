/*
 * Connects the animation end callback to a suspended coroutine.
 */
package com.vivo.penengine.engine.draw.formula

import cj.b_2
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 弹簧动画结束监听器
 *
 * 动画完成时解除协程的挂起等待
 *
 * @property cont 挂起的协程
 */
internal class InsertSpringAnimEndListener(
    private val cont: CancellableContinuation<Unit>
) : b_2.q_2 {
    override fun onAnimationEnd(
        animation: b_2?,
        canceled: Boolean,
        value: Float,
        velocity: Float
    ) {
        // Once the continuation is no longer active, further end calls are ignored, so it is never
        // resumed twice.
        if (cont.isActive) {
            // A canceled end cancels the waiting coroutine instead of resuming it.
            if (canceled) {
                cont.cancel()
            } else {
                cont.resume(Unit)
            }
        }
    }
}
