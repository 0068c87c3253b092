/*
 * Holds one item of the reply, keyed by id. The parse and calculate results arrive as strings, and
 * has_result arrives as an integer rather than a boolean.
 */
package com.vivo.penengine.engine.draw.smart.formula.network

import com.google.gson.annotations.SerializedName

data class EquationResultData(
    @SerializedName("id")
    val id: String,
    @SerializedName("parse_result")
    val parseResult: String,
    @SerializedName("calculate_result")
    val calculateResult: String,
    @SerializedName("confidence")
    val confidence: Float,
    @SerializedName("has_result")
    val hasResult: Int,
)
