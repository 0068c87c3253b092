/*
 * Shifts the result rect vertically by the animated value, always starting from the pre-animation
 * rect so offsets don't accumulate. For example, origin top 50 and value 20 give top 70 and move
 * bottom by the same amount.
 */
package com.vivo.penengine.engine.draw.formula

import android.graphics.RectF

/**
 * 插入动画 — 弹簧动画更新回调
 *
 * 根据动画进度更新公式结果的Y坐标
 *
 * @property helper 公式绘制辅助器
 * @property originRectF 动画开始前的矩形
 */
internal class InsertSpringAnimUpdate(
    private val helper: FormulaDrawHelper,
    private val originRectF: RectF
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        helper.realFormulaResultRect.apply {
            set(
                originRectF.left,
                originRectF.top + value,
                originRectF.right,
                originRectF.bottom + value
            )
        }
        helper.canvasView.postInvalidateOnAnimation()
    }
}
