/*
 * Coroutine block that runs the helper's insert alpha animation from 0 to 1 with duration 500,
 * passing no start or end callbacks.
 */
package com.vivo.penengine.engine.draw.formula

import kotlinx.coroutines.CoroutineScope

class EdgeScaleAlphaJob(private val helper: FormulaDrawHelper) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        helper.startInsertAlphaChangeAnim(0f, 1f, 500)
    }
}
