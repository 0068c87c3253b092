/*
 * Completion handler that acts only when the job ended through cancellation. In that case it puts
 * the formula's origin strokes and result strokes back from their animated state, then requests a
 * redraw.
 */
package com.vivo.penengine.engine.draw.formula

import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.entity.formula.FormulaResult

import java.util.concurrent.CancellationException

class EdgeScaleCancelHandler(
    private val helper: FormulaDrawHelper,
    private val resultId: Long, private val formulaResult: FormulaResult
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        // A null cause (normal completion) or any other exception skips the restore. On the JVM,
        // coroutine cancellation causes are this exception type.
        if (e is CancellationException) {
            // The origin strokes are read from the operation callback when the cancel happens, not
            // captured when the handler is built.
            helper.restoreFormulaOriginFromAnim(
                resultId, helper.formulaOperationCallback.getStrokeListById(resultId)
            )
            helper.restoreFormulaResultFormAnim(resultId, formulaResult.strokes)
            helper.canvasView.postInvalidate()
            LogUtil.d(helper.tag, "coroutine is canceled.")
        }
    }
}
