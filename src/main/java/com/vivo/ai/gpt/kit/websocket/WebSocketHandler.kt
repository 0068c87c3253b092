package com.vivo.ai.gpt.kit.websocket

import okhttp3.Response

/**
 * Socket connection contract.
 */
interface WebSocketHandler {
    /**
     * 连接
     */
    fun connect()

    /**
     * 连接
     */
    fun resetConnect()

    /**
     * 发送消息
     *
     * @param message 消息内容
     */
    fun sendMessage(message: String)

    /**
     * 监听
     *
     * @param onConnected 连接完成
     * @param onMessageReceived 接受消息
     * @param onDisconnected 断开链接
     */
    fun setWebSocketListener(
        onConnected: ((Response) -> Unit)? = null,
        onMessageReceived: ((String) -> Unit)? = null,
        onDisconnected: ((Pair<Int, String?>) -> Unit)? = null
    )

    /**
     * 断开链接
     */
    fun disconnect()

    /**
     * 取消连接
     */
    fun cancel()

    /**
     * 是否可用
     */
    fun isAvailable(): Boolean
}
