/*
 * Coroutine block that runs the helper's insert spring animation from the given start Y to 0, with
 * a debug log line before and after it.
 */
package com.vivo.penengine.engine.draw.formula

import com.vivo.penengine.common.util.LogUtil

import kotlinx.coroutines.CoroutineScope

class SpringInsertJob(
    private val helper: FormulaDrawHelper,
    private val startY: Float
) :
    suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LogUtil.d(helper.tag, "InsertSpringAnim start: ")
        helper.startInsertSpringAnim(startY, 0f)
        // This line runs only after startInsertSpringAnim returns.
        LogUtil.d(helper.tag, "InsertSpringAnim doOnEnd: ")
    }
}
