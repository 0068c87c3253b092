package com.vivo.ai.gpt.kit.sse.http

/**
 * Receives one SSE chat stream: each event with its type ("message" when the server names none),
 * or the error that ended it.
 */
interface ISseListener {
    fun onChatResult(type: String, data: String)

    fun onChatError(code: Int, message: String, requestId: String, extra: Map<String, String>)
}
