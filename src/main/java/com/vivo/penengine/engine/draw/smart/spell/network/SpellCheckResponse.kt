package com.vivo.penengine.engine.draw.smart.spell.network

import com.google.gson.annotations.SerializedName

/**
 * 响应体定义
 */
data class SpellCheckResponse(
    @SerializedName("code")
    val code: Int,

    @SerializedName("desc")
    val desc: String,

    @SerializedName("request_id")
    val requestId: String,
    @SerializedName("trace_id")
    val traceId: String,
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("vaid")
    val vaid: String,

    @SerializedName("data")
    val resultData: ResultData,

    @SerializedName("cost_time")
    val costSeconds: Double
)
