/*
 * Plays the equation confirmation as a swipe over strokeList, handing the strokes and the pen-size
 * scale ratio straight to startSwipeAnim.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import com.vivo.doodle.engine.entity.Stroke

/**
 * 显示公式确认动画
 */
internal suspend fun FormulaAnimHelper.showEquationConfirmWithSwipeAnim(strokeList: List<Stroke>,
                                                                                      penSizeScaleRatio: Float) {
    startSwipeAnim(strokeList, penSizeScaleRatio)
}
