/*
 * Callbacks for a chat exchange. Every method has an empty default, so subclasses override only
 * the events they need.
 */
package com.vivo.ai.gpt.kit.core

import com.vivo.ai.gpt.kit.websocket.bean.constant.EventConstant

abstract class IChatListener {
    open fun onStart() {}
    open fun onChatResult(resultJson: String) {}
    open fun onChatError(code: Int, requestId: String, message: String) {}
    open fun onReceiveEvent(event: EventConstant.ServerToClient, jsonStr: String?) {}
    open fun onEnd() {}
}
