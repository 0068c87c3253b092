package com.vivo.ai.gpt.kit.websocket.bean

import com.vivo.ai.gpt.kit.websocket.bean.base.BaseGptParams

/**
 * A chat request: a data message of the writing sub type unless the caller sets others.
 */
open class BaseRequestParams : BaseGptParams() {
    init {
        mainType = "data"
        subsType = "writing"
    }
}
