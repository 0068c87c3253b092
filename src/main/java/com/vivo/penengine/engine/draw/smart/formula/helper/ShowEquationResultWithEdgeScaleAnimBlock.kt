/*
 * Plays a result reveal on FormulaAnimHelper: the insert alpha fades from 0 to 1, optionally
 * alongside a swipe over the equation strokes, then a scale around scaleCenter runs, holds for one
 * second and is scaled back.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import android.graphics.PointF
import com.vivo.doodle.engine.entity.Stroke
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

internal suspend fun FormulaAnimHelper.showEquationResultWithEdgeScaleAnimBlock(
    withSwipeAnim: Boolean,
    scaleCenter: PointF,
    scaleRatio: Float,
    equationStrokeList: List<Stroke>,
    penSizeScaleRatio: Float
) {
    coroutineScope {
        val alphaJob = async {
            startInsertAlphaAnim(0f, 1f, 500)
        }
        if (withSwipeAnim) {
            val swipeJob = async {
                startSwipeAnim(equationStrokeList, penSizeScaleRatio)
            }
            // Scaling waits until both the fade and the swipe have finished.
            awaitAll(swipeJob, alphaJob)
        } else {
            alphaJob.await()
        }
        startScaleAnim(scaleCenter, scaleRatio, 200f, 0.7f)
        delay(1000)
        // Passes the reciprocal ratio, for example 1.25 and then 0.8, whose product is 1.
        startScaleAnim(scaleCenter, 1 / scaleRatio, 250f, 1f)
    }
}
