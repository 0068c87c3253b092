/*
 * Coroutine completion handler that ignores the Throwable and calls c() on the insert spring
 * animation when g() returns true. On the main looper it makes the call directly; otherwise it
 * launches the call on Dispatchers.Main in drawScope.
 */
package com.vivo.penengine.engine.draw.formula

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 协程结束回调 — 取消动画
 *
 * 安全取消插入弹簧动画，非主线程时切换到主线程执行
 *
 * @property helper 公式绘制辅助器
 */
internal class InsertSpringAnimErrorHandler(
    private val helper: FormulaDrawHelper
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            helper.insertSpringAnimation?.takeIf { s -> s.g() }?.c()
        } else {
            helper.drawScope.launch(Dispatchers.Main) {
                helper.insertSpringAnimation?.takeIf { s -> s.g() }?.c()
            }
        }
    }
}
