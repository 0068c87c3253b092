/*
 * Integer x and y coordinates of one point in a request stroke or reference.
 */
package com.vivo.penengine.engine.draw.formula.network

data class FormulaPoint(
    val x: Int,
    val y: Int,
)
