/*
 * Value type pairing a stroke id with its list of FormulaPoint.
 */
package com.vivo.penengine.engine.draw.formula.network

data class FormulaStroke(
    val id: String,
    val points: List<FormulaPoint>,
)
