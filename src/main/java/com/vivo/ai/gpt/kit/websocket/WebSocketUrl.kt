package com.vivo.ai.gpt.kit.websocket

import java.net.URLEncoder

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
        // Values are URL-encoded as UTF-8, keys are joined as given; HashMap gives no fixed
        // parameter order.
        return "?" + queryParams.entries.map { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.joinToString("&")
    }

    fun setQueryParam(name: String, value: String): WebSocketUrl {
        queryParams[name] = value
        return this // 支持链式调用
    }

}
