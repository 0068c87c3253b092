/*
 * Calls c() on the scale spring animation only when it exists and g() returns true.
 */
package com.vivo.penengine.engine.draw.formula

/**
 * 缩放弹簧动画取消回调
 *
 * 安全取消正在执行的缩放弹簧动画
 *
 * @property helper 公式绘制辅助器
 */
internal class ScaleSpringAnimCancelAction(
    private val helper: FormulaDrawHelper
) {
    fun run() {
        helper.scaleSpringAnimation?.takeIf { s -> s.g() }?.c()
    }
}
