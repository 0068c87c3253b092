/*
 * Builds the GET request for the blacklist status endpoint. getUrl joins the https scheme, a host
 * read from a system property, the fixed path from createMethod and a URL-encoded query string.
 * urlParams adds a fresh request_id on every call, so the URL and the signature must come from the
 * same returned map.
 */
package com.vivo.ai.gpt.kit.core.account

import com.vivo.ai.gpt.kit.utils.IdentifierUtil
import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat
import java.net.URLEncoder
import java.util.UUID

object AccountApi {

    private const val KIT_COPILOT_AUTH_HOST: String = "sys.copilot_auth_http_host"
    private const val PUB_URL: String = "copilot-api-auth.example"

    /**
     * Header name under which AccountHttpManager sends the caller's token.
     */
    const val KEY_TOKEN = "vivoToken"

    const val HTTP_METHOD_NAME = "GET"

    /**
     * CODE_SUCCESS is compared with the server's "code" field. The negative codes are produced
     * locally for network, parse and missing-parameter failures.
     */
    const val CODE_SUCCESS = 0
    const val CODE_UNKNOWN_ERROR = -999
    const val CODE_NET_ERROR = -400
    const val CODE_MISS_PARAMS = -500

    /**
     * 获取完整域名，优先取系统设置的sp，没有则使用预先设置的正式服地址
     * */
    private fun createURL(): String {
        val spUrl = SystemPropertiesCompat.get(KIT_COPILOT_AUTH_HOST)
        // A property that is unset (null) and one set to an empty string both fall back to
        // PUB_URL.
        if (spUrl.isNullOrEmpty()) {
            return PUB_URL
        }
        return spUrl
    }

    /**
     * 拼接当前接口的具体路径
     * */
    fun createMethod(): String {
        return "/user/blacklist/status"
    }

    /**
     * 拼接完整的地址
     * */
    fun getUrl(params: HashMap<String, String>): String {
        return "https://" + createURL() + createMethod() + getParams(params)
    }

    /**
     * 遍历入参 hashMap，拼接到请求 url 后面
     * */
    private fun getParams(params: HashMap<String, String>): String {
        // Keys and values are URL-encoded as UTF-8, and order follows HashMap iteration. An empty map yields
        // just "?".
        return "?" + params.entries.map { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }.joinToString("&")
    }

    /**
     * 获取请求参数
     * */
    fun urlParams(params: HashMap<String, String>): HashMap<String, String> {
        val map = HashMap<String, String>()

        // Missing caller entries become empty strings, so every key is still sent.
        map["appid"] = params["appId"] ?: ""
        map["openid"] = params["openId"] ?: ""
        map["business_name"] = params["businessName"] ?: ""
        // Each call makes a new UUID, so two calls with the same params give maps that differ in
        // request_id.
        map["request_id"] = UUID.randomUUID().toString()

        // A caller-supplied vaid wins, and IdentifierUtil is queried only when it is absent.
        map["vaid"] = params["vaid"] ?: IdentifierUtil.getVaid()

        return map
    }
}
