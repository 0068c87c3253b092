/*
 * Coroutine block that runs the helper's insert alpha animation and passes it a start logger and
 * an end logger as callbacks.
 */
package com.vivo.penengine.engine.draw.formula

import kotlinx.coroutines.CoroutineScope

class AlphaInsertJob(private val helper: FormulaDrawHelper) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Animates alpha from 0 to 1 with duration 250, so the content goes from fully transparent
        // to fully opaque.
        helper.startInsertAlphaChangeAnim(
            0f, 1f, 250,
            AlphaAnimStartLogger(helper),
            AlphaAnimEndLogger(helper)
        )
    }
}
