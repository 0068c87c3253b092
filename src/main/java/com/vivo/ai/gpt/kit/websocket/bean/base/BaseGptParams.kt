package com.vivo.ai.gpt.kit.websocket.bean.base

import com.google.gson.annotations.SerializedName

/**
 * One message of the chat protocol: its main and sub type and its payload. Gson writes it with the
 * wire names that the answers carry back (main_type, subs_type, request_id).
 */
open class BaseGptParams {
    @SerializedName("main_type")
    var mainType: String = ""

    @SerializedName("subs_type")
    var subsType: String = ""

    @SerializedName("request_id")
    var requestId: String = ""

    @SerializedName("data")
    var data: Any? = null
}
