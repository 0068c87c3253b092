/*
 * Names the query parameter keys used for requests and reads the device and app values that fill
 * them. Build-related getters return android.os.Build fields as they are, the business version
 * comes from HttpUploadConfig, the agent version is integer meta-data read through Utils, and
 * network type and ROM version are turned into strings. HttpApi.urlParams pairs these keys with
 * the getters to build each query map.
 */
package com.vivo.ai.gpt.kit.http.api

import android.content.Context
import android.os.Build
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.upload.http.HttpUploadConfig
import com.vivo.ai.gpt.kit.websocket.getNetworkType
import com.vivo.ai.gpt.kit.websocket.utils.DeviceUtils
import com.vivo.ai.gptagent.taskmanager.util.Utils

/**
 * Http配置
 */
object HttpConfig {
    /**
     *  访问的token
     */
    const val KEY_TOKEN = "vivotoken"

    /**
     * 系统版本
     */
    const val KEY_SYSTEM_VERSION = "system_version"

    /**
     * 安卓版本
     */
    const val KEY_ANDROID_VERSION = "android_version"

    /**
     * 当前业务的名称
     */
    const val KEY_BUSINESS_NAME = "business_name"

    /**
     * 机型
     */
    const val KEY_MODEL = "model"

    /**
     * 产品名称
     */
    const val KEY_PRODUCT = "product"

    /**
     * 当前业务的版本号
     */
    const val KEY_CLIENT_VERSION = "client_version"

    /**
     * gptagent 的版本号
     */
    const val KEY_AGENT_NAME = "agent_version"

    /**
     * 网络环境
     */
    const val KEY_NET_TYPE = "net_type"

    /**
     * 唯一标识
     */
    const val KEY_VAID = "vaid"

    /**
     * rom版本号
     */
    const val KEY_ROM_VERSION = "rom_ver"

    /**
     * 客户端协议版本号
     */
    const val KEY_PROTOCOL_VERSION = "protocol_version"

    /**
     * openId
     */
    const val KEY_OPENID = "openid"

    /**
     * 当前业务的appID
     */
    const val KEY_APPID = "appid"

    /**
     * 请求的 Request ID
     */
    const val KEY_REQUEST_ID = "request_id"

    /**
     * 系统时间
     */
    const val KEY_SYSTEM_TIME = "system_time"

    /**
     * 模型输入设备标识
     */
    const val KEY_DEVICE = "device"

    fun getSystemVersion(): String {
        // Build fields are read on each call but stay fixed for the device.
        return Build.VERSION.BASE_OS
    }

    fun getAndroidVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getModel(): String {
        return Build.MODEL
    }

    fun getProduct(): String {
        return Build.PRODUCT
    }

    fun getBusinessVersion(): String {
        // Reads HttpUploadConfig on each call, so the business version current at request time is
        // used.
        return HttpUploadConfig.businessVersion
    }

    fun getGptAgentVersion(): Int {
        val context: Context? = KitContext.context
        // Stays 0 when KitContext has no context, in which case the meta-data lookup is skipped
        // entirely.
        var versionCode = 0
        if (context != null) {
            versionCode = Utils.getIntMetaData(KitContext.context, "com.vivo.ai.gptagent", "com.vivo.ai.gptagent.agent.version", 0)
            KitLogUtils.d("HttpConfig", "getGptAgentVersion ="+versionCode)
        }
        return versionCode
    }

    fun getNetType(): String {
        // Stringifies whatever getNetworkType returns for the current KitContext context.
        return KitContext.context.getNetworkType().toString()
    }

    fun getRomVersion(): String {
        return DeviceUtils.getRomVersion().toString()
    }
}
