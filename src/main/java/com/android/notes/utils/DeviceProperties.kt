/*
 * Works out the device kind at most once and caches it; every helper compares against that cached
 * value. Below Android R the device counts as a phone, and any reflection failure falls back to
 * DeviceKind.fromName with an empty name.
 */
@file:JvmName("DeviceProperties")

package com.android.notes.utils

import android.os.Build

// 记录设备属性

private val deviceKindLazy = lazy {
    // Kotlin's default synchronized lazy runs detectDeviceKind once per process; later calls reuse
    // the result.
    detectDeviceKind()
}

/**
 * 获取设备类型
 */
fun getDeviceKind(): DeviceKind {
    return deviceKindLazy.value
}

/**
 * 侦测设备类型
 */
private fun detectDeviceKind(): DeviceKind {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        return DeviceKind.PHONE
    }
    // Loading the class, finding the static getDeviceType or invoking it can throw; runCatching
    // turns each failure into null.
    val deviceType = runCatching {
        val cls = Class.forName("android.util.FtDeviceInfo")
        val method = cls.getMethod("getDeviceType")
        method.invoke(null)?.toString()
    }.getOrNull()
    return DeviceKind.fromName(deviceType.orEmpty())
}

/**
 * 是否为折叠屏手机
 */
fun isFoldablePhone(): Boolean {
    return getDeviceKind() == DeviceKind.FOLD_ABLE_PHONE
}

/**
 * 是否为直板机
 */
fun isPhone(): Boolean {
    return getDeviceKind() == DeviceKind.PHONE
}

/**
 * 是否为平板
 */
fun isTablet(): Boolean {
    return getDeviceKind() == DeviceKind.TABLET
}

/**
 * 是否为平板或折叠屏手机
 */
fun isTabletOrFoldable(): Boolean {
    return isTablet() || isFoldablePhone()
}
