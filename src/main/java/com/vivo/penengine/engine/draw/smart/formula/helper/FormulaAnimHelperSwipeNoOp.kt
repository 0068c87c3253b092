/*
 * Empty swipe action with nothing to run, for callers requiring a callback.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

private object FormulaAnimHelperSwipeNoOp : () -> Unit {
    override fun invoke() {
    }
}
