/*
 * Cancels the helper's scale spring animation if it is still running, either directly on the main
 * thread or by launching onto the main dispatcher in the helper's drawScope.
 */
package com.vivo.penengine.engine.draw.formula

import android.os.Looper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ScaleEdgeAnimCompletionHandler(private val helper: FormulaDrawHelper) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        // The Throwable is ignored, so cancellation happens whatever the outcome.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            helper.scaleSpringAnimation?.takeIf { spring -> spring.isRunning() }?.cancel()
        } else {
            // The spring animation may only be touched on the main thread
            helper.drawScope.launch(Dispatchers.Main) {
                helper.scaleSpringAnimation?.takeIf { spring -> spring.isRunning() }?.cancel()
            }
        }
    }
}
