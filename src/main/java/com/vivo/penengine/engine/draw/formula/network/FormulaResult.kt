/*
 * Gson-mapped response envelope: success is an Int flag, then a timestamp and a list of
 * per-formula entries.
 */
package com.vivo.penengine.engine.draw.formula.network

import com.google.gson.annotations.SerializedName

data class FormulaResult(
    @SerializedName("success")
    val success: Int,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("data")
    val data: List<FormulaResultData>,
)
