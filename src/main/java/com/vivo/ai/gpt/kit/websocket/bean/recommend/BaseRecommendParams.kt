package com.vivo.ai.gpt.kit.websocket.bean.recommend

import com.google.gson.annotations.SerializedName

/**
 * One recommendation the server offers after an answer: what it shows and the query it sends when
 * tapped; the business adds its own fields.
 */
open class BaseRecommendParams {
    @SerializedName("content")
    var content: String? = null

    @SerializedName("query")
    var query: String? = null
}
