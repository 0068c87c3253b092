package com.vivo.penengine.engine.draw.smart.spell.network

import com.google.gson.annotations.SerializedName

/**
 * 识别结果定义
 */
data class ResultData(
    @SerializedName("input_query")
    val inputQuery: String,

    @SerializedName("output_query_list")
    val outputQuery: List<String>,

    @SerializedName("is_eng")
    val isEnglish: Boolean,

    @SerializedName("trace_result")
    val traceResult: List<TraceDetail>
)
