package com.vivo.ai.gpt.kit.websocket.bean.base

import com.google.gson.annotations.SerializedName

/**
 * The payload of a chat message: the text asked or answered.
 */
open class BaseMessageExtents {
    @SerializedName("text")
    var text: String? = null
}
