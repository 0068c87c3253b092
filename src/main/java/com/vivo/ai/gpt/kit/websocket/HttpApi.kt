/*
 * Supplies the WebSocket base URL: a non-empty value in the system property wins, and otherwise
 * the built-in address is used.
 */
package com.vivo.ai.gpt.kit.websocket

import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat

interface HttpApi {
    companion object {
        private const val WS_PUB = "wss://copilot-api.example"
        private var WS_HOST_KEY = "sys.copilot_ws_host"

        fun wsUrl(): String {
            return SystemPropertiesCompat.get(WS_HOST_KEY)?.takeIf { it.isNotEmpty() } ?: WS_PUB
        }
    }
}
