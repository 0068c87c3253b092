/*
 * Forwards formula error boxes and equal-sign hint boxes to an optional frame view. Every method
 * does nothing when the view is null.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import android.content.Context
import android.graphics.RectF
import com.vivo.penengine.engine.draw.smart.formula.entity.Equation
import com.vivo.penengine.engine.draw.smart.formula.utils.FormulaUtils
import com.vivo.penengine.engine.draw.smart.general.view.SmartFrameView

class FormulaFrameHelper(private val context: Context, private val frameView: SmartFrameView?) {
    fun updateErrorFrame(errorBound: List<RectF>) {
        // An empty list clears through clearErrorFrame, which sends the same empty list.
        if (errorBound.isEmpty()) {
            clearErrorFrame()
        } else {
            frameView?.updateFormulaError(errorBound)
        }
    }

    fun clearErrorFrame() {
        frameView?.updateFormulaError(emptyList())
    }

    /**
     * Debug rectangles share the error layer, so they replace shown error boxes.
     */
    fun showDebugFrame(rectList: List<RectF>) {
        frameView?.updateFormulaError(rectList)
    }
    fun showGuideFrame(equation: Equation, scaleFactor: Float) {
        // Shows just one hint box, at the equation's equal sign, scaled by scaleFactor.
        frameView?.updateFormulaHint(listOf(FormulaUtils.getEqualSignBound(context, equation, scaleFactor)))
    }

    fun clearGuideFrame(){
        frameView?.updateFormulaHint(emptyList())
    }

}
