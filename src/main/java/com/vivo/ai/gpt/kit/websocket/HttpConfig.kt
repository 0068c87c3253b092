/*
 * Holds the process-wide request parameters for the network layer, so every caller shares one set
 * of values. Callers set the identity values (business name, app id, app key, open id, token and
 * protocol version). The getters gather device, build, network and version details fresh on each
 * call. Getters that read KitContext.context need that context to be set before they run. The KEY_
 * constants are plain string names, one for each kind of value.
 */
package com.vivo.ai.gpt.kit.websocket

import android.os.Build
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.upload.http.HttpUploadConfig
import com.vivo.ai.gpt.kit.websocket.utils.DeviceUtils
import com.vivo.identifier.IdentifierManager

object HttpConfig {

    private var value_business_name = ""
    private var value_appid = ""
    private var value_appkey = ""
    private var businessOpenId = ""
    private var businessVersionCode = ""
    private var vivoToken = ""
    /**
     * Starts as "2.0". setProcolVerson can overwrite it with any text, even an empty string, and
     * getProtocolVersion turns an empty value back into "2.0".
     */
    private var valueProtocolVersion = "2.0"

    const val KEY_BUSINESS_NAME = "business_name"
    const val KEY_MODEL = "model"
    const val KEY_SYSTEM_VERSION = "system_version"
    const val KEY_PRODUCT = "product"
    const val KEY_ROM_VERSION = "rom_ver"
    const val KEY_OPENID = "openid"
    const val KEY_VAID = "vaid"
    const val KEY_TOKEN = "vivoToken"
    const val KEY_NET_TYPE = "net_type"
    const val KEY_CLIENT_VERSION = "client_version"
    const val KEY_PROTOCOL_VERSION = "protocol_version"
    const val KEY_APPID = "appid"
    const val KEY_AGENT_NAME = "agent_version"
    const val KEY_DEVICE = "device"
    const val KEY_SYSTEM_TIME = "system_time"


    fun setProcolVerson(version: String) {
        valueProtocolVersion = version
    }

    var openId: String
        set(value) {
            businessOpenId = value
        }
        get() {
            return businessOpenId
        }

    var businessName: String
        set(value) {
            value_business_name = value
        }
        get() {
            return value_business_name
        }
    var appId: String
        set(value) {
            value_appid = value
        }
        get() {
            return value_appid
        }
    var appKey: String
        set(value) {
            value_appkey = value
        }
        get() {
            return value_appkey
        }
    var token: String
        set(tokenValue) {
            vivoToken = tokenValue
        }
        get() {
            return vivoToken
        }

    /**
     * Returns the host app's version code as text. For example, it gives "-1" when the package
     * lookup fails inside getAppVersionCode.
     */
    fun getGptAgentVersion(): String {
        return KitContext.context.getAppVersionCode().toString()
    }

    /**
     * Gives "1" on WiFi, "0" on cellular and "-1" for anything else or for no network. It converts
     * the int from getNetworkType with toString.
     */
    fun getNetType(): String {
        return KitContext.context.getNetworkType().toString()
    }

    fun getProtocolVersion(): String {
        return if (valueProtocolVersion.isEmpty()) "2.0" else valueProtocolVersion
    }

    /**
     * Reads HttpUploadConfig.businessVersion, so its result is whatever that config holds when
     * this is called.
     */
    fun getBusinessVersion(): String {
        return HttpUploadConfig.businessVersion
    }

    fun getSystemVersion(): String {
        return Build.VERSION.BASE_OS
    }

    fun getProduct(): String {
        return Build.PRODUCT
    }

    fun getRomVersion(): String {
        return DeviceUtils.getRomVersion().toString()
    }

    /**
     * Asks the identifier SDK for the VAID using the kit's global context, on every call with no
     * caching.
     */
    fun getVaid(): String {
        return IdentifierManager.getVAID(KitContext.context)
    }

    fun getModel(): String {
        return Build.MODEL
    }
}
