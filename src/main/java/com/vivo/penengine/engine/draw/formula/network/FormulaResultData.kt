/*
 * One formula's entry in a response, mapped by Gson. The property names keep the JSON snake_case
 * keys as written.
 */
package com.vivo.penengine.engine.draw.formula.network

import com.google.gson.annotations.SerializedName

/**
 * calculate_result is a String, so the server's number formatting is kept as it arrives.
 */
data class FormulaResultData(
    @SerializedName("id")
    val id: String,
    @SerializedName("parse_result")
    val parse_result: String,
    @SerializedName("calculate_result")
    val calculate_result: String,
    @SerializedName("confidence")
    val confidence: Float,
)

// parse_result -> 解析结果
// calculate_result -> 计算结果
// confidence -> 计算结果的可信度
