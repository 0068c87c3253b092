/*
 * Empty action with nothing to run, for callers that require a callback.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

private object FormulaAnimHelperInsertAlphaNoOp : () -> Unit {
    override fun invoke() {

    }

}
