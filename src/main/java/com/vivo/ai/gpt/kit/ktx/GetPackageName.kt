/*
 * Extension helpers on Context that read package metadata through PackageManager with flags 0, and
 * turn a missing package into -1 or null instead of throwing.
 */
package com.vivo.ai.gpt.kit.ktx

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

/**
 * 获取应用版本号。
 *
 * @receiver 上下文
 * @return Long
 */
fun Context.getAppVersionCode(): Long {
    val packageInfo: PackageInfo
    try {
        packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        Log.e("getAppVersionCode", "Failed to get app version code.", e)
        return -1L
    }
    val longVersion: Long
    // longVersionCode exists from API 28 and also carries versionCodeMajor in its upper 32 bits.
    // Older devices only have the int versionCode, which is widened here, so 120 becomes 120L.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        longVersion = packageInfo.longVersionCode
    } else {
        longVersion = packageInfo.versionCode.toLong()
    }
    return longVersion
}

/**
 * 获取应用版本名。
 * 例如：12.2.0。
 *
 * @receiver 上下文
 * @return String?
 */
fun Context.getAppVersionName(): String? {
    return try {
        this.packageManager.getPackageInfo(this.packageName, 0)?.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

fun Context.getPackageName() : String {
    return this.packageName
}

/**
 * Returns appPackageName itself when that package is installed and visible to this app, and null
 * otherwise, so it works as an installed check.
 */
fun Context.getPackageNameByOtherApp(appPackageName: String): String? {
    val pkgManager = this.packageManager
    var packageName: String? = null
    try {
        packageName = pkgManager.getPackageInfo(appPackageName, 0).packageName
    } catch (e: PackageManager.NameNotFoundException) {
        // 未安装该应用时返回 null
    }

    return packageName
}
