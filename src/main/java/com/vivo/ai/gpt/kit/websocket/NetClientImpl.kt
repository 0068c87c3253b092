/*
 * Reports WebSocket connectivity from a shared companion flag, which other code has to keep up to
 * date.
 */
package com.vivo.ai.gpt.kit.websocket

class NetClientImpl : IComponentNetClient{
    override fun isWsConnect(): Boolean {
        return Companion.isWsConnect
    }
    companion object {
        var isWsConnect : Boolean = false
    }
}
