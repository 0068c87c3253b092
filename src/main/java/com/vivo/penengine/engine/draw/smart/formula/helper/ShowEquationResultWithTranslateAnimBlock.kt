/*
 * Runs the insert fade-in and the insert translate from startY at the same time, and returns only
 * after both jobs finish.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal suspend fun FormulaAnimHelper.showEquationResultWithTranslateAnimBlock(startY: Float) {
    val alphaDuration = 250L
    coroutineScope {
        val alphaJob = launch {
            startInsertAlphaAnim(0f, 1f, alphaDuration)
        }
        val translateJob = launch {
            startInsertTranslateAnim(startY)
        }
        joinAll(alphaJob, translateJob)
    }
}
