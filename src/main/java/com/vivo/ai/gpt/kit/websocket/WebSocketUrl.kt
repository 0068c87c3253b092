package com.vivo.ai.gpt.kit.websocket

class WebSocketUrl {
    private val queryParams: MutableMap<String, String> = HashMap()

    /**
     * 获取用于拼接的 query 字符串
     * 格式：?key1=value1&key2=value2&...（无参数时返回空字符串，避免多余的 "?"）
     */
    fun getParams(): String {
        if (queryParams.isEmpty()) {
            return ""
        }
        // Keys and values are joined as given, not URL-encoded; HashMap gives no fixed parameter
        // order.
        return "?" + queryParams.entries.map { "${it.key}=${it.value}" }.joinToString("&")
    }

    fun setQueryParam(name: String, value: String): WebSocketUrl {
        queryParams[name] = value
        return this // 支持链式调用
    }

}
