/*
 * Builds the parts of a streamed chat POST: the url is the host, the method path and a query of
 * the SseConfig values plus the caller's time; the body is the question as JSON through Gson; the
 * headers ask for an event stream and send JSON. The caller must pass the same systemTime to
 * urlParams and getUrl so the query it signs matches the one it sends.
 */
package com.vivo.ai.gpt.kit.sse.http

import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat
import java.net.URLEncoder
import okhttp3.Headers

/**
 * Where and how a streamed (SSE) chat question is posted. The host is the copilot https host:
 * the system property sys.copilot_https_host overrides the public one.
 */
object SseApi {
    private const val KIT_COPILOT_HOST = "sys.copilot_https_host"
    private const val PUB_URL = "https://copilot-api.example"

    fun createMethod(): String {
        return "/common/sse_chat"
    }

    /**
     * The query parameters the request is signed over; the url carries the same ones.
     */
    fun urlParams(systemTime: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params[SseConfig.KEY_OPENID] = SseConfig.openId
        params[SseConfig.KEY_BUSINESS_NAME] = SseConfig.businessName
        params[SseConfig.KEY_APPID] = SseConfig.appId
        params[SseConfig.KEY_VAID] = SseConfig.vaid
        params[SseConfig.KEY_CLIENT_VERSION] = SseConfig.businessVersion
        params[SseConfig.KEY_MODEL] = SseConfig.model
        params[SseConfig.KEY_PRODUCT] = SseConfig.product
        params[SseConfig.KEY_ANDROID_VERSION] = SseConfig.androidVersion
        params[SseConfig.KEY_SYSTEM_VERSION] = SseConfig.systemVersion
        params[SseConfig.KEY_ROM_VERSION] = SseConfig.romVersion
        params[SseConfig.KEY_NET_TYPE] = SseConfig.netType
        params[SseConfig.KEY_SYSTEM_TIME] = systemTime
        params[SseConfig.KEY_PROTOCOL_VERSION] = SseConfig.protocolVersion
        return params
    }

    fun getUrl(systemTime: String): String {
        // Only values are URL-encoded as UTF-8 form data ("a b" becomes "a+b"); keys go in raw,
        // and the order is whatever the HashMap gives, not sorted.
        val query = urlParams(systemTime).entries.joinToString("&") {
            it.key + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        return createURL() + createMethod() + "?" + query
    }

    fun createRequestBody(question: GptKitQuestion): String {
        return GsonUtils.toJson(question)
    }

    fun getHeaderBuilder(): Headers.Builder {
        return Headers.Builder()
            .add("Accept", "text/event-stream")
            .add("Content-Type", "application/json")
    }

    private fun createURL(): String {
        // The one-argument get gives "" when the property is unset or unreadable, so the empty
        // check covers both.
        val host = SystemPropertiesCompat.get(KIT_COPILOT_HOST)
        // Trailing slashes are cut so a host set as "…/" does not give "//" before the method
        // path.
        return if (host.isNullOrEmpty()) PUB_URL else host.trimEnd('/')
    }
}
