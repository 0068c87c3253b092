/*
 * Builds HTTPS request URLs for the circle-search and photo segmentation services, each made of a
 * host, a fixed path and a URL-encoded query string. The host comes from a system property when it
 * is set and otherwise from a built-in default. urlParams collects the shared query values from
 * the kit's init params, HttpConfig device readings and identifier helpers, and a caller passes
 * that map to getCircleSearchUrl or getPhotoSegmentUrl. getHeaderBuilder gives a header builder
 * preset with a multipart form-data content type.
 */
package com.vivo.ai.gpt.kit.http.api

import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.utils.AppInfoUtils
import com.vivo.ai.gpt.kit.utils.IdentifierUtil
import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat
import okhttp3.Headers
import java.net.URLEncoder

object HttpApi {
    /**
     * 请求成功
     */
    const val CODE_SUCCESS = 0

    /**
     * 缺失参数错误
     */
    const val CODE_MISS_PARAMS = -500

    /**
     * 未知异常
     */
    const val CODE_UNKNOWN_ERROR = -999

    /**
     * 网络错误
     */
    const val CODE_NET_ERROR = -400


    /**
     * http get 请求
     */
    const val HTTP_GET_METHOD_NAME = "GET"

    /**
     * http post 请求
     */
    const val HTTP_POST_METHOD_NAME = "POST"

    /**
     * 访问token
     */
    const val KEY_TOKEN = "vivoToken"

    /**
     * 抠图接口的默认服务器地址
     */
    private const val PHOTO_SEGMENT_PUB_URL = "image-segment.example"

    /**
     * 素材识别的默认服务器地址
     */
    private const val PUB_URL = "auth-api.example"

    /**
     * 图搜素材识别的服务器地址
     */
    private fun createCircleSearchURL(): String {
        // The property is read on every call, so a changed value takes effect on the next URL
        // built; a null or empty value falls back to the default host.
        val env = SystemPropertiesCompat.get(KIT_COPILOT_AUTH_HOST)
        if (env.isNullOrEmpty()) {
            KitLogUtils.d("HttpApi", "CircleSearchEnv=$PUB_URL")
            return PUB_URL
        } else {
            KitLogUtils.d("HttpApi", "CircleSearchEnv=$env")
            return env
        }
    }

    /**
     * 用于区分入网环境
     */
    private const val KIT_COPILOT_AUTH_HOST = "sys.copilot_auth_http_host"

    /**
     * 用于区分入网环境
     */
    private const val KIT_PHOTO_SEGMENT = "sys.photo.segment_http_host"

    /**
     * 抠图接口的入网环境
     */
    fun createPhotoSegmentUrl(): String {
        // Same fallback rule as the circle-search host, but with its own system property and its
        // own default.
        val env = SystemPropertiesCompat.get(KIT_PHOTO_SEGMENT)
        if (env.isNullOrEmpty()) {
            KitLogUtils.d("HttpApi", "PhotoSegmentEnv=$PHOTO_SEGMENT_PUB_URL")
            return PHOTO_SEGMENT_PUB_URL
        } else {
            KitLogUtils.d("HttpApi", "PhotoSegmentEnv=$env")
            return env
        }
    }

    /**
     * 素材识别方法名称
     */
    fun getCircleSearchMethod(): String {
        return "/common/prepare"
    }

    /**
     * 抠图方法名称
     */
    fun getPhotoSegmentMethod(): String {
        return "/segment/mask2former"
    }

    /**
     * 素材识别的完整url
     */
    fun getCircleSearchUrl(params: HashMap<String, String?>): String {
        return "https://" + createCircleSearchURL() + getCircleSearchMethod() + getParams(params)
    }

    /**
     * 抠图接口的完整url
     */
    fun getPhotoSegmentUrl(params: HashMap<String, String?>): String {
        return "https://" + createPhotoSegmentUrl() + getPhotoSegmentMethod() + getParams(params)
    }

    /**
     * 得到url的参数
     */
    private fun getParams(params: HashMap<String, String?>): String {
        // Keys and values are URL-encoded, and a null value is written as an empty value. The pair
        // order follows HashMap iteration, not insertion order. An empty map yields just "?".
        return "?" + params.map {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value ?: "", "UTF-8")
        }.joinToString("&")
    }


    /**
     * 素材识别url参数集
     */
    fun urlParams(systemTime: String, requestId: String): HashMap<String, String?> {
        // A new map is made on each call, so callers can add or change entries without affecting
        // later calls.
        val params: HashMap<String, String?> = HashMap()
        // A missing or null init param becomes "".
        params[HttpConfig.KEY_APPID] = KitConfig.getInitParams()["appId"] ?: ""
        params[HttpConfig.KEY_OPENID] = KitConfig.getInitParams()["openId"] ?: ""
        params[HttpConfig.KEY_REQUEST_ID] = requestId
        params[HttpConfig.KEY_SYSTEM_VERSION] = HttpConfig.getSystemVersion()
        params[HttpConfig.KEY_ANDROID_VERSION] = HttpConfig.getAndroidVersion()
        params[HttpConfig.KEY_BUSINESS_NAME] = KitConfig.getInitParams()["businessName"] ?: ""
        params[HttpConfig.KEY_SYSTEM_TIME] = systemTime
        params[HttpConfig.KEY_MODEL] = HttpConfig.getModel()
        params[HttpConfig.KEY_PRODUCT] = HttpConfig.getProduct()
        params[HttpConfig.KEY_CLIENT_VERSION] = HttpConfig.getBusinessVersion()
        // The agent version code is sent as text, "0" when KitContext has no context.
        params[HttpConfig.KEY_AGENT_NAME] = HttpConfig.getGptAgentVersion().toString()
        params[HttpConfig.KEY_NET_TYPE] = HttpConfig.getNetType()
        params[HttpConfig.KEY_VAID] = (IdentifierUtil.getVaid())
        params[HttpConfig.KEY_ROM_VERSION] = HttpConfig.getRomVersion()
        // Unlike the other init params, a missing or null protocol version defaults to "2.0"
        // instead of "".
        params[HttpConfig.KEY_PROTOCOL_VERSION] = KitConfig.getInitParams()["protocolVersion"] ?: "2.0"
        params[HttpConfig.KEY_DEVICE] = AppInfoUtils.getDeviceType()
        return params
    }

    /**
     * 构造请求头
     */
    fun getHeaderBuilder(): Headers.Builder {
        val builder = Headers.Builder()
        // Uses add, so a later add of Content-Type on this builder yields two values; set would
        // replace it.
        builder.add("Content-Type", "multipart/form-data")
        return builder
    }
}
