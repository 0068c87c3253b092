/*
 * Reads Android system properties by reflection on android.os.SystemProperties and builds device
 * checks on them. get caches keys starting with "ro" and reads all other keys fresh on every call.
 * getProductName and isOverSeasProject keep their results in static fields after the first call.
 * The ROM checks compare FtBuild.getRomVersion() with thresholds that are lower for oversea
 * products, except for the 17 check.
 */
package com.vivo.penengine.common.util;

import android.annotation.SuppressLint;
import android.os.FtBuild;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SystemPropertiesUtils {

    /**
     * Keys beginning with "ro" map to the first value read for them. Values are held as Object and
     * turned back into text with String.valueOf.
     */
    private static final ConcurrentHashMap<String, Object> sRoCache = new ConcurrentHashMap<>();

    private static final String TAG = "SystemPropertiesUtils";

    private static String mProductName;

    public static String get(String key, String def) {
        if (TextUtils.isEmpty((CharSequence)key)) {
            return def;
        }
        // ro 属性只读，读取一次后缓存
        if (key.startsWith("ro")) {
            // Two threads may both read the property here, but putIfAbsent keeps whichever value
            // was stored first.
            if (sRoCache.get(key) == null) {
                String value = SystemPropertiesUtils.getImpl(key, def);
                ConcurrentHashMap<String, Object> concurrentHashMap = sRoCache;
                synchronized (concurrentHashMap) {
                    sRoCache.putIfAbsent(key, value);
                }
            }
            String cacheValue = String.valueOf(sRoCache.get(key));
            // An empty cached value, such as an unset property read with default "", returns def
            // instead.
            return !TextUtils.isEmpty((CharSequence)cacheValue) ? cacheValue : def;
        }
        return SystemPropertiesUtils.getImpl(key, def);
    }

    @SuppressLint(value={"DiscouragedPrivateApi", "PrivateApi"})
    private static String getImpl(String key, String def) {
        String ret = def;
        try {
            Class<?> onjClass = Class.forName("android.os.SystemProperties");
            if (def == null) {
                ret = (String)onjClass.getMethod("get", String.class).invoke(onjClass, key);
            } else {
                ret = (String)onjClass.getMethod("get", String.class, String.class).invoke(onjClass, key, def);
            }
        }
        catch (Exception ex) {
            LogUtil.d(TAG, "error", ex);
        }
        return ret;
    }

    /**
     * 获取产品型号
     * @return String
     */
    public static String getProductName() {
        // The first non-empty result is kept, including "unknown" when neither property is set, so
        // the two properties are read only on the first call.
        if (!TextUtils.isEmpty(mProductName)) {
            return mProductName;
        }
        mProductName = SystemPropertiesUtils.get("ro.vivo.product.model", "unknown");
        if ("unknown".equals(mProductName)) {
            mProductName = SystemPropertiesUtils.get("ro.product.model.bbk", "unknown");
        }
        return mProductName;
    }

    /**
     * 获取OriginOS 版本
     *
     * @return 版本号
     */
    public static float getRomVersion() {
        return FtBuild.getRomVersion();
    }

    /**
     * 海外项目判断
     */
    private static int sOverSeasProjectRet = -1;
    @SuppressLint(value={"SecDev_Quality_DR_51"})
    public static boolean isOverSeasProject() {
        // -1 means not yet read; 1 and 0 record whether the property equals exactly "yes".
        if (sOverSeasProjectRet == -1) {
            sOverSeasProjectRet = SystemPropertiesUtils.get("ro.vivo.product.overseas", "no").equals("yes") ? 1 : 0;
        }
        return sOverSeasProjectRet == 1;
    }

    public static boolean isProjectDPD2106() {
        String productName = getProductName();
        return productName != null && productName.contains("DPD2106");
    }

    /**
     * Oversea products use a threshold of 6.0 and others 15.0. For example, ROM version 7.0 passes
     * on an oversea product but fails elsewhere.
     */
    public static boolean isRomVersionOver15() {
        if (VivoUtil.isOverseaProduct()) {
            return getRomVersion() >= 6.0f;
        }
        return getRomVersion() >= 15.0f;
    }

    public static boolean isRomVersionOver16() {
        if (VivoUtil.isOverseaProduct()) {
            return getRomVersion() >= 7.0f;
        }
        return getRomVersion() >= 16.0f;
    }

    /**
     * This check has a single threshold with no oversea branch.
     */
    public static boolean isRomVersionOver17() {
        return getRomVersion() >= 17.0f;
    }
}
