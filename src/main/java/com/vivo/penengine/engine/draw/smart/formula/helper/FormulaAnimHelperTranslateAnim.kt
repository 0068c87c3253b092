/*
 * Suspends until the translate animation of a formula result finishes on the main thread. It first
 * readies the result strokes for animation, then always restores them, redraws and reports the
 * result id, even when cancelled or failing.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 平移动画
 * resultStrokeList：公式模式得到的计算结果(含笔迹+公式)
 * id：公式结果id
 * startY：动画起始y坐标
 */
suspend fun FormulaAnimHelper.showEquationResultWithTranslateAnim(
    resultStrokeList: List<Stroke>,
    penSizeScaleRatio: Float,
    id: Long,
    startY: Float
){
    // The finally block runs the restore, the redraw and onResultShow on both normal and cancelled
    // exits.
    try {
        //防止动画更新完成后，前面的笔画消失
        for (i in resultStrokeList){
            i.isClearByDelete = false
        }
        prepareForAnim(resultStrokeList, isResult = true, penSizeScaleRatio)
        withContext(Dispatchers.Main) {
            // Animation work runs on the main dispatcher, while the stroke preparation before it
            // runs in the caller's context.
            showEquationResultWithTranslateAnimBlock(startY)
        }
    } finally {
        LogUtil.d("FormulaAnimHelper","showEquationResultWithTranslateAnim: complete")
        restoreForAnim(resultStrokeList, isResult = true)
        callback.requestInvalidate()
        callback.onResultShow(id)
    }
}
