package com.vivo.penengine.engine.draw.smart.spell.network

import com.google.gson.annotations.SerializedName

/**
 * 错误信息定义
 */
data class TraceDetail(
    @SerializedName("old_word")
    val oldWord: String,

    @SerializedName("bus_id")
    val type: Int,

    @SerializedName("new_word_list")
    val newWordList: List<String>,

    @SerializedName("bus_id_list")
    val typeList: List<Int>,

    @SerializedName("trace_list")
    val oldWordStrokeCollection: List<List<String>>
)
