package com.vivo.ai.gpt.kit.websocket.bean.recommend

import com.google.gson.annotations.SerializedName

/**
 * Asks the server for recommendations: the intention that starts them and its extra data (JSON).
 */
open class BaseRecommendRequest {
    @SerializedName("first_intention")
    var firstIntention: String = ""

    @SerializedName("extra_data")
    var extraData: String = ""
}
