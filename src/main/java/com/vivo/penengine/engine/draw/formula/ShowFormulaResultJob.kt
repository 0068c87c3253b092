/*
 * Coroutine block that looks up the equation stored under the given result id and shows the
 * helper's low-confidence guide tip for it.
 */
package com.vivo.penengine.engine.draw.formula

import kotlinx.coroutines.CoroutineScope

class ShowFormulaResultJob(private val helper: FormulaDrawHelper, private val resultId: Long) :
    suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If equationMap has no entry for resultId, nothing is shown.
        helper.equationMap[resultId]?.apply {
            helper.showLowConfidenceGuideTip(this)
        }
    }
}
