package com.vivo.ai.gpt.kit.websocket.bean.intention

import com.google.gson.annotations.SerializedName

/**
 * An intention for the on-device model: the feature asked for (e.g. "text_summary") and the text
 * it works on, sent as the data of a "@local/cmd" / "intention" message.
 */
open class BaseIntentionRequestLocal : BaseIntentionRequest() {
    @SerializedName("first_intention")
    var firstIntention: String = ""

    @SerializedName("text")
    var text: String = ""
}
