package com.vivo.penengine.engine.draw.smart.formula.helper

import com.vivo.doodle.engine.entity.Stroke

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * 运算结果淡入抽拉动画
 */
internal suspend fun FormulaAnimHelper.showEquationResultWithAlphaAnim(withSwipeAnim: Boolean,
                                                                                    equationStrokeList: List<Stroke>,
                                                                                    penSizeScaleRatio: Float) {
    // coroutineScope waits for every child, so this returns after both animations finish.
    coroutineScope {
        // Swipe and fade run in parallel; without the swipe only the fade is joined.
        listOfNotNull(
            if (withSwipeAnim) launch { startSwipeAnim(equationStrokeList, penSizeScaleRatio) } else null,
            launch { startInsertAlphaAnim(0f, 1f, 200L) }
        ).joinAll()
    }
}
