/*
 * Process-wide settings for upload requests, held in one singleton. Callers set the app id, app
 * key, open id, vaid and token once, and every later reader shares them. It also holds the key
 * names used for request parameters. Helpers read device, app-version and network values and
 * return them mostly as strings. Values not set stay empty, except that getVaid falls back to
 * IdentifierUtil.
 */
package com.vivo.ai.gpt.kit.upload.http

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.utils.IdentifierUtil
import java.util.UUID

object HttpUploadConfig {
    //region  业务、用户信息
    /** [String]业务唯一id标识 */
    const val KEY_APPID:String = "appid"

    /** [String]业务名称 */
    private var value_business_name: String = ""

    /** [String]appid*/
    private var value_appid: String = ""
    private var value_appkey: String = ""

    /** [KEY_OPENID]*/
    @Volatile
    private var businessOpenId: String = ""
    const val KEY_OPENID: String = "openid"

    const val KEY_TOKEN: String = "vivoToken"

    /**
     * Stays null until setVaid is called; while it is null, getVaid asks IdentifierUtil on each
     * call.
     */
    private var vaidProvided: String? = null

    const val KEY_VAID: String = "vaid"

    const val KEY_SID: String = "sid"
    //endregion

    //region 阅读笔记业务相关
    /** 文件名 */
    const val KEY_FILE_NAME: String = "file_name"

    const val KEY_FILE_PATH: String = "file_path"

    /** 文件来源 */
    const val KEY_FILE_SOURCE: String = "source"

    /** 文件id */
    const val KEY_FILE_ID: String = "file_id"

    /** 文件类型 */
    const val KEY_TYPE: String = "type"

    const val KEY_FILE: String = "file"
    //endregion

    //region kv数据

    const val KEY_MODEL: String = "model"
    //NOTE:固定REQUEST ID,使用时UUID就行
    const val KEY_REQUEST_ID: String = "requestId"
    /**
     * The snake_case twin of KEY_REQUEST_ID, matching the request_id key that CheckFileRequest
     * serializes.
     */
    const val KEY_REQUEST_ID_UPLOAD: String = "request_id"
    const val KEY_TRACE_ID: String = "trace_id"
    const val KEY_SYSTEM_TIME: String = "system_time"
    const val KEY_PRODUCT: String = "product"
    const val KEY_NET_TYPE: String = "net_type"
    const val KEY_DEVICE: String = "device"
    const val KEY_BUSINESS_NAME: String = "business_name"
    const val KEY_CLIENT_VERSION: String = "client_version"
    /** 分片总数 */
    const val KEY_TOTAL_NUM: String = "total_num"

    /** 分片编号 */
    const val KEY_SLICE_NUM: String = "slice_num"

    /** 每批次上传的切片数量 */
    const val KEY_BATCH_SIZE: String = "batch_size"

    /**检验码 */
    const val KEY_VERIFY_CODE = "verify_code"

    /**额外数据 */
    const val KEY_EXTRA: String = "extra"
    //region 文件解析任务
    /**体验报告键 */
    const val KEY_EXPERIENCE: String = "experience"
    /**协议版本 */
    const val KEY_PROTOCOL_VERSION: String = "protocol_version"
    /**ROM版本 */
    const val KEY_ROM_VERSION: String = "rom_ver"
    /**系统版本 */
    const val KEY_SYSTEM_VERSION: String = "system_version"
    /**安卓版本 */
    const val KEY_ANDROID_VERSION: String = "android_version"
    //endregion

    private var businessVersionCode: String = ""

    /**业务名称 */
    var businessName: String
        get() = value_business_name
        set(businessName) {
            value_business_name = businessName
        }

    /**业务版本号 */
    val businessVersion: String
        get() = getAppVersionCode(KitContext.getContext()).toString()

    //region  功能
    /**功能名称 */
    private var value_fun_name: String = "optimize_expression"

    val funtionName: String
        get() = value_fun_name

    /** 协议版本 */
    var protocolVersion:String = "2.0"
        get() = field.ifEmpty {
            // Both an empty default and an empty assigned value are reset to "2.0" on the next
            // read, so "" is never returned.
            field = "2.0"; field
        }

    //endregion

    fun setBusinessVersion(versionCode: String) {
        businessVersionCode = versionCode
    }

    /**
     * From Android P onward it reads longVersionCode, and on older releases it reads the int
     * versionCode. If the package is not found, it logs the error and returns -1.
     */
    private fun getAppVersionCode(context: Context): Long {
        var appVersionCode: Long = -1
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            appVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pi.longVersionCode
            } else {
                pi.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            KitLogUtils.e("getAppVersionCode", "Failed to get app version code.", e)
        }
        return appVersionCode
    }

    /**
     * Returns null when the package is not found, and also when the package has no versionName.
     */
    fun getAppVersionName(context: Context): String? {
        var appVersionName: String? = null
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            appVersionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            KitLogUtils.e("getAppVersionName", "Failed to get app version name.", e)
        }
        return appVersionName
    }

    /**
     * Returns 1 when Wi-Fi is among the transports, even if cellular is also present, and 0 for
     * cellular alone. It returns -1 when there is no active network, no capabilities, or only
     * other transports such as Ethernet.
     */
    fun getNetworkType(context: Context): Int {
        var netType = -1
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return netType
        val nc = cm.getNetworkCapabilities(network) ?: return netType
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            netType = if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) 1 else 0
        }
        return netType
    }

    fun getModel(): String {
        return Build.MODEL
    }

    /**
     * A new random UUID on every call, so callers needing one id across several requests must keep
     * the result.
     */
    fun getRequestId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Wall-clock time as epoch milliseconds in decimal text, so it can shift if the device clock
     * changes.
     */
    fun getSystemTime(): String {
        return System.currentTimeMillis().toString()
    }

    fun getProduct(): String {
        return Build.PRODUCT
    }

    /**
     * String form of getNetworkType for the app context, e.g. "1" on Wi-Fi and "-1" when offline.
     */
    fun getNetType(): String {
        return getNetworkType(KitContext.getContext()).toString()
    }

    fun getRomVersion(): String {
        return "ROM13"
    }

    fun getSystemVersion(): String {
        return Build.VERSION.BASE_OS
    }

    fun getAndroidVerion(): String {
        return Build.VERSION.RELEASE
    }

    fun getAndroidVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getAppId(): String {
        return value_appid
    }

    fun setAppId(appid: String) {
        value_appid = appid
    }

    fun getAppKey(): String {
        return value_appkey
    }

    fun setAppKey(appkey: String) {
        value_appkey = appkey
    }

    //region  业务、用户信息
    fun setVaid(vaid: String) {
        vaidProvided = vaid
    }

    fun getOpenId():String{
        return businessOpenId
    }
    fun setOpenId(openid: String){
        businessOpenId=openid
    }

    /**
     * A vaid set through setVaid takes precedence; otherwise IdentifierUtil.getVaid() is read on each
     * call.
     */
    fun getVaid():String{
        return vaidProvided?:IdentifierUtil.getVaid()
    }

    /**
     * Volatile for the same cross-thread visibility as businessOpenId; it starts empty until it is
     * assigned.
     */
    @Volatile
    var vivoToken = ""

    //endregion

}
