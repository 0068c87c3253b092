package com.vivo.ai.gpt.kit.websocket.track

/**
 * Where the kit reports what goes over its WebSocket (for the copilot test switch).
 */
interface ITrack {
    fun returnResult(message: String)

    fun sendMessage(message: String)

    fun sendUrl(message: String)
}
