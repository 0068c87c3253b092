/*
 * Gson target for the service's JSON reply: an integer success flag, a timestamp and a list of
 * per-item results.
 */
package com.vivo.penengine.engine.draw.smart.formula.network

import com.google.gson.annotations.SerializedName

data class EquationResult(
    @SerializedName("success")
    val success: Int,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("data")
    val data: List<EquationResultData>
)
