package com.vivo.ai.gpt.kit.websocket.bean

import com.google.gson.annotations.SerializedName
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseGptParams

/**
 * One streamed answer frame: the ids the server stamps on it and whether it is the last one.
 */
open class BaseResultParams : BaseGptParams() {
    @SerializedName("trace_id")
    var traceId: String = ""

    @SerializedName("is_last")
    var isLast: Boolean = false
}
