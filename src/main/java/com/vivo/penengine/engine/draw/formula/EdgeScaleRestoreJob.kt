/*
 * Coroutine block that puts a formula's origin strokes and result strokes back from their animated
 * state. It uses stroke lists captured when the block is built, then asks the canvas to redraw.
 */
package com.vivo.penengine.engine.draw.formula

import com.vivo.doodle.engine.entity.Stroke

import kotlinx.coroutines.CoroutineScope

class EdgeScaleRestoreJob(
    private val helper: FormulaDrawHelper,
    private val resultId: Long,
    private val originStroke: List<Stroke>,
    private val strokes: List<Stroke>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        helper.restoreFormulaOriginFromAnim(
            resultId, originStroke
        )
        helper.restoreFormulaResultFormAnim(resultId, strokes)
        // postInvalidate queues the redraw, so this block may run off the UI thread.
        helper.canvasView.postInvalidate()
    }
}
