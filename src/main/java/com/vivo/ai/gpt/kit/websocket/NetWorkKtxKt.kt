/*
 * Adds Context extensions that read the host package's version code and name from PackageManager
 * and that classify the active network. Failures come back as sentinel values instead of
 * exceptions: -1 for the version code and network type, and null for the version name.
 */
package com.vivo.ai.gpt.kit.websocket

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log

/**
 * 获取当前应用程序的版本号
 * @return * 当API级别大于或等于Android P时，返回longVersionCode。
 *         * 否则，返回转换为long类型的versionCode。
 *         * 如果获取版本信息失败，将捕获PackageManager.NameNotFoundException并返回-1。
 */
fun Context.getAppVersionCode(): Long {
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // longVersionCode exists only from API 28 (P). Older devices fall back to the int
        // versionCode widened to Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    } catch (e: PackageManager.NameNotFoundException) {
        Log.e("getAppVersionCode", "Failed to get app version code.", e)
    }
    return -1
}

/**
 * 获取应用程序版本名称的扩展函数。
 *
 * @return 返回应用程序的版本名称，如果不存在则返回null。
 */
fun Context.getAppVersionName(): String? {
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        Log.e("getAppVersionName", "Failed to get app version name.", e)
    }
    return null
}

/**
 * 获取当前网络类型：WiFi 返回 1，蜂窝网络返回 0，其他或无网络返回 -1。
 */
fun Context.getNetworkType(): Int {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // If there is no active network, or its capabilities cannot be read, the result is -1. That is
    // the same value returned for a transport that is neither WiFi nor cellular.
    val activeNetwork = connectivityManager.activeNetwork ?: return -1
    val networkCapabilities =
        connectivityManager.getNetworkCapabilities(activeNetwork) ?: return -1

    // WiFi is checked first, so a network that reports both WiFi and cellular transports yields 1.
    return when {
        networkCapabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_WIFI
        ) -> 1

        networkCapabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_CELLULAR
        ) -> 0

        else -> -1
    }
}
