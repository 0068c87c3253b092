/*
 * Request payload that takes its function name and a fresh request id from SseConfig.
 */
package com.vivo.ai.gpt.kit.sse.http

class GptKitQuestion {
    var function_name: String = SseConfig.funtionName
    var request_id: String = SseConfig.requestId
    var type: Int = 1
    var data: Any = Any()
}
