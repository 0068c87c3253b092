/*
 * Fades in an equation result, optionally with a swipe over the equation strokes at the same time.
 * The five-argument overload prepares the stroke lists, runs the animations on the main
 * dispatcher, and in finally restores the strokes, requests a redraw and reports the result id to
 * callback. Because that cleanup sits in finally, it runs even when the animation is cancelled or
 * throws.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import com.vivo.doodle.engine.entity.Stroke

import com.vivo.penengine.common.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 运算结果淡入抽拉动画
 */
internal suspend fun FormulaAnimHelper.showEquationResultWithAlphaAnim(withSwipeAnim: Boolean,
                                                                                    equationStrokeList: List<Stroke>,
                                                                                    penSizeScaleRatio: Float) {
    coroutineScope {
        // Both launches run concurrently in this scope, so the call returns after the longer
        // animation finishes; listOfNotNull drops the swipe slot when it is off.
        listOfNotNull(
            if (withSwipeAnim) launch { startSwipeAnim(equationStrokeList, penSizeScaleRatio) } else null,
            launch { startInsertAlphaAnim(0f, 1f, 200L) }
        ).joinAll()
    }
}

internal suspend fun FormulaAnimHelper.showEquationResultWithAlphaAnim(
    withSwipeAnim: Boolean,
    equationStrokeList: List<Stroke>,
    penSizeScaleRatio: Float,
    equationResultStrokeList: List<Stroke>,
    id: Long
) {

    try {
        if (withSwipeAnim) {
            prepareForAnim(equationStrokeList, false, penSizeScaleRatio)
        }
        // The result strokes are always prepared and the equation strokes only with a swipe,
        // mirrored by the restore calls below.
        prepareForAnim(equationResultStrokeList, true, penSizeScaleRatio)
        withContext(Dispatchers.Main) {
            showEquationResultWithAlphaAnim(withSwipeAnim, equationStrokeList, penSizeScaleRatio)
        }
    } finally {
        LogUtil.d("FormulaAnimHelper", "showEquationResultWithAlphaAnim: complete")
        if (withSwipeAnim) {
            restoreForAnim(equationStrokeList, false)
        }
        restoreForAnim(equationResultStrokeList, true)
        callback.requestInvalidate()
        callback.onResultShow(id)
    }
}
