/*
 * Builds the URL and signed headers used to open the socket. createWebSocketUrl joins the server
 * base, the fixed sync path and a query built from init params and device info. heads() signs the
 * same fields as a map, together with GET and the path. Both take one timestamp so the signed
 * system_time matches the query. A non-empty sys.copilot_params property is appended to the URL as
 * extra query text.
 */
package com.vivo.ai.gpt.kit.websocket

import android.text.TextUtils
import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.sse.auth.AuthSigException
import com.vivo.ai.gpt.kit.sse.auth.AuthSigHelper
import com.vivo.ai.gpt.kit.utils.AppInfoUtils
import com.vivo.ai.gpt.kit.utils.IdentifierUtil
import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat
import java.util.HashMap
import okhttp3.Headers

object WebSocketConfig {
    private const val HTTP_METHOD_POST_NAME = "POST"
    private const val HTTP_METHOD_GET_NAME = "GET"

    /**
     * Read once when the object is first used, so later changes to the property are not seen in
     * the same process.
     */
    val testParams = SystemPropertiesCompat.get("sys.copilot_params", "")

    private fun wsMethod(): String {
        return "/smartjovi/ws/sync"
    }

    fun createWebSocketUrl(systemTime: String): String {
        // For example, with the property set to "a=1" the URL ends in the generated query followed
        // by "&a=1".
        return if (testParams.isNotEmpty()) {
            HttpApi.wsUrl() + wsMethod() + wsParams(systemTime) + "&$testParams"
        } else {
            HttpApi.wsUrl() + wsMethod() + wsParams(systemTime)
        }
    }

    fun heads(systemTime: String): Headers {
        val heads = Headers.Builder()
        val headers: MutableMap<String, String> = HashMap()
        // getSignature is given the empty headers map. Afterwards, whatever entries that map holds
        // are copied into the result.
        try {
            AuthSigHelper.getSignature(
                KitConfig.initParams["appId"] ?: "",
                KitConfig.initParams["appKey"] ?: "",
                HTTP_METHOD_GET_NAME,
                wsMethod(),
                wsMap(systemTime),
                headers
            )
        } catch (e: AuthSigException) {
            // The error is only logged. heads() still returns Headers built from the map as it
            // stands, so connect goes ahead.
            KitLogUtils.e("WebSocketConfig", "heads AuthSigHelper getSignature error e=$e")
        }
        for ((key, value) in headers) {
            // Only header names are logged, not their values.
            KitLogUtils.d("AuthSigHelper", "key:$key")
            heads.add(key, value)
        }
        return heads.build()
    }

    /**
     * Keys and values mirror wsParams so the signature covers the fields sent in the query. Unlike
     * the query, this map keeps protocol_version even when it is empty.
     */
    private fun wsMap(systemTime: String): HashMap<String, String> {
        return hashMapOf(
            "appid" to (KitConfig.initParams["appId"] ?: ""),
            "openid" to (KitConfig.initParams["openId"] ?: ""),
            "system_version" to HttpConfig.getSystemVersion(),
            "business_name" to (KitConfig.initParams["businessName"] ?: ""),
            "system_time" to systemTime,
            "model" to HttpConfig.getModel(),
            "product" to HttpConfig.getProduct(),
            "client_version" to HttpConfig.getBusinessVersion(),
            "agent_version" to HttpConfig.getGptAgentVersion(),
            "net_type" to HttpConfig.getNetType(),
            "vaid" to IdentifierUtil.getVaid(),
            "rom_ver" to HttpConfig.getRomVersion(),
            "protocol_version" to (KitConfig.initParams["protocolVersion"] ?: "2.0"),
            "device" to AppInfoUtils.getDeviceType()
        )
    }

    /**
     * Runs block on url and returns the same instance, so wsParams can configure the builder and
     * read it in one expression.
     */
    private fun build(url: WebSocketUrl, block: (WebSocketUrl) -> Unit): WebSocketUrl {
        block(url)
        return url
    }

    private fun wsParams(systemTime: String): String {
        return build(WebSocketUrl()) {
            it.setQueryParam("appid", KitConfig.initParams["appId"] ?: "")
            it.setQueryParam("openid", KitConfig.initParams["openId"] ?: "")
            it.setQueryParam("system_version", HttpConfig.getSystemVersion())
            it.setQueryParam("business_name", KitConfig.initParams["businessName"] ?: "")
            it.setQueryParam("system_time", systemTime)
            it.setQueryParam("model", HttpConfig.getModel())
            it.setQueryParam("product", HttpConfig.getProduct())
            it.setQueryParam("client_version", HttpConfig.getBusinessVersion())
            it.setQueryParam("agent_version", HttpConfig.getGptAgentVersion())
            it.setQueryParam("net_type", HttpConfig.getNetType())
            it.setQueryParam("vaid", IdentifierUtil.getVaid())
            it.setQueryParam("rom_ver", HttpConfig.getRomVersion())
            val protocolVersion = KitConfig.initParams["protocolVersion"] ?: "2.0"
            // protocol_version defaults to "2.0" as in wsMap and is left out of the query when empty.
            if (!TextUtils.isEmpty(protocolVersion)) {
                it.setQueryParam("protocol_version", protocolVersion)
            }
            it.setQueryParam("device", AppInfoUtils.getDeviceType())
        }.getParams()
    }

}
