/*
 * Looks up device and package facts for the kit. getDeviceType caches the FtDeviceInfo result in
 * deviceType and returns "phone" while that cache is empty. getMetaDataBool reads one boolean from
 * a package's manifest meta-data and returns defVal when the meta-data is missing or any exception
 * occurs. isAppInstalled treats PackageManager.NameNotFoundException as not installed.
 */
package com.vivo.ai.gpt.kit.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.FtDeviceInfo
import com.vivo.ai.gpt.kit.LogMessageBuilder
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils

object AppInfoUtils {

    const val TAG = "AppInfoUtils"
    private var deviceType = ""
    fun getDeviceType(): String {
        // An empty cache triggers a new lookup on every call, so a failed or empty lookup is tried
        // again on the next call.
        if (deviceType.isEmpty()) {
            try {
                deviceType = FtDeviceInfo.getDeviceType()
            } catch (e: Exception) {
                KitLogUtils.e(TAG, "getDeviceType error")
            }
        }
        KitLogUtils.d(TAG, LogMessageBuilder.of("getDeviceType ").append(deviceType).toString())
        // The cached value is returned when present; if the lookup failed it is empty and the
        // default device type is returned instead.
        deviceType.takeIf { it.isNotEmpty() }?.let {
            return it
        }
        return "phone"
    }

    /**
     * 获取清单文件配置的meta
     * @param metaName meta中的key
     */
    fun getMetaDataBool(context: Context, pkg: String, metaName: String, defVal: Boolean = false): Boolean {
        var bgErr = defVal
        try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
            // A package without meta-data leaves bgErr at defVal.
            applicationInfo !!.metaData ?.let {
                bgErr = it.getBoolean(metaName, defVal)
            }

        } catch (e: Exception) {
            KitLogUtils.e(TAG,
                "getMetaDataBool $pkg:$metaName error, ${e.message}")
        }
        return bgErr
    }
    fun isAppInstalled(packageName: String?, context: Context): Boolean {
        val packageManager = context.packageManager
        var installed = false
        try {
            // packageName must be non-null: the !! throws NullPointerException, and the catch
            // below does not handle it.
            packageManager.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }
        return installed
    }
}
