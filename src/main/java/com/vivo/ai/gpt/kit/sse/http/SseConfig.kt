/*
 * Process-wide store of the caller's identity and credentials, plus getters that read device, app
 * and network facts for building requests. Values set through init are kept in private fields
 * behind properties. The device, time and id getters compute a new value on every read. Reading
 * businessVersion or netType needs KitContext to hold a context.
 */
package com.vivo.ai.gpt.kit.sse.http

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.utils.IdentifierUtil
import java.util.UUID

object SseConfig {
    private var vaidProvided: String? = null // 检测到调用方传入则提供给Kit使用

    // 业务方传入的openid标识
    @Volatile
    private var businessOpenId = ""

    /**
     * Volatile, so a token set through init on one thread is seen by the thread that builds the
     * request.
     */
    @Volatile
    // 业务方传入的Token标识
    var vivoToken: String = ""

    //业务方名
    private var value_business_name = ""

    private var value_appid =""

    private var value_appkey=""

    // 算法的接口名， string ， optimize_expression
    private var value_fun_name = "optimize_expression"

    // 业务方传入的对应客户端自研业务VersionCode标识
    private var businessVersionCode = ""


    const val KEY_OPENID = "openid"
    const val KEY_TOKEN = "vivoToken"
    const val KEY_BUSINESS_NAME = "business_name"
    const val KEY_APPID = "appid"

    const val KEY_VAID = "vaid"

    /**
     * Uses the vaid passed to setVaid if there is one. Otherwise it asks IdentifierUtil on every
     * read.
     */
    val vaid: String get() {
            return vaidProvided ?: IdentifierUtil.getVaid()
    }
    const val KEY_CLIENT_VERSION = "client_version"
    const val KEY_MODEL = "model"
    const val KEY_PRODUCT = "product"
    const val KEY_ANDROID_VERSION = "android_version"
    const val KEY_SYSTEM_VERSION = "system_version"
    const val KEY_ROM_VERSION = "rom_ver"
    const val KEY_NET_TYPE = "net_type"
    const val KEY_REQUEST_ID = "requestId"
    const val KEY_SYSTEM_TIME = "system_time"
    const val KEY_PROTOCOL_VERSION = "protocol_version"
    fun setVaid(vaid: String) {
        vaidProvided = vaid
    }

    var openId: String
        get() {
            return businessOpenId
        }
        set(openid) {
            businessOpenId = openid
        }

    var businessName: String
    get() {
        return value_business_name
    }
    set(businessName) {
        value_business_name = businessName
    }

    /**
     * Reads the host app's version code from the package manager on each access, and gives "-1"
     * when the lookup fails.
     */
    var businessVersion: String
    get() {
        return getAppVersionCode(KitContext.getContext()).toString()
    }
    set(versionCode) {
        businessVersionCode = versionCode
    }

    var appId: String
    get() {
        return value_appid
    }
    set(appid) {
        value_appid = appid
    }
    var appKey: String
    get() {
        return value_appkey
    }
    set(appkey) {
        value_appkey = appkey
    }

    val funtionName: String
    get() {
        return value_fun_name
    }

    /**
     * Uses longVersionCode on API 28 (P) and later, where the int versionCode is deprecated, and
     * returns -1 when the package is not found.
     */
    private fun getAppVersionCode(context: Context): Long {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            KitLogUtils.e("getAppVersionCode", "Failed to get app version code.",e)
            return -1
        }
    }

    /**
     * Returns null when the package lookup fails or when the package declares no version name.
     */
    fun getAppVersionName(context: Context): String? {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            KitLogUtils.e("getAppVersionName", "Failed to get app version name.",e)
            return null
        }
    }

    val product: String
        get() {
            return Build.PRODUCT
        }

    val model: String
        get() {
            return Build.MODEL
        }

    val androidVerion: String
        get() {
            return Build.VERSION.RELEASE
        }

    val androidVersion: String
        get() {
            return Build.VERSION.RELEASE
        }

    val romVersion: String
        get() {
            return "ROM13"
        }

    val systemVersion: String
        get() {
            return Build.VERSION.BASE_OS
        }

    // 1 = Wi-Fi, 0 = cellular, -1 = no or other network
    fun getNetworkType(context: Context): Int {
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports 1.
        // No active network, or no capabilities for it, gives -1.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network: Network = cm.activeNetwork ?: return -1
        val networkCapabilities: NetworkCapabilities = cm.getNetworkCapabilities(network) ?: return -1
        return if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            1
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            0
        } else {
            -1
        }
    }

    /**
     * The network type as text, for example "1" on Wi-Fi, read fresh through KitContext's context.
     */
    val netType: String get() {
        return getNetworkType(KitContext.getContext()).toString()
    }
    /**
     * A new random UUID on every read, so each new GptKitQuestion gets its own default request_id.
     */
    val requestId: String
        get() {
            return UUID.randomUUID().toString()
        }

    /**
     * The current epoch time in milliseconds, taken at each read.
     */
    val systemTime: String
        get() {
            return System.currentTimeMillis().toString()
        }

    val protocolVersion: String
        get() {
            return "1.0"
        }
}
