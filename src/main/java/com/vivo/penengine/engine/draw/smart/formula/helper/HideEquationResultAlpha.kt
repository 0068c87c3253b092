/*
 * Fades the result out with startInsertAlphaAnim(1f, 0f), the reverse of the show fade's (0f, 1f).
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

/**
 * 隐藏结果的淡出动画
 */
internal suspend fun FormulaAnimHelper.removeEquationResultWithAlphaAnim() {
    startInsertAlphaAnim(1f, 0f, 255L)
}
