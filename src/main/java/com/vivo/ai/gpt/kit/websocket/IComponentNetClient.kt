package com.vivo.ai.gpt.kit.websocket

/**
 * Tells other components of the kit whether its WebSocket is connected.
 */
interface IComponentNetClient {
    fun isWsConnect(): Boolean
}
