package com.vivo.ai.gpt.kit.websocket.bean.constant

/**
 * Events that travel beside the chat: the app asks the agent to check a permission, the agent tells
 * the app about one.
 */
object EventConstant {
    enum class ClientToServer {
        NOTIFY_AGENT_AUTH_CHECK_PERMISSION
    }

    enum class ServerToClient {
        NOTIFY_APP_AUTH_Permission
    }
}
