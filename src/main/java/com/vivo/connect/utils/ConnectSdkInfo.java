/*
 * Reads an integer SDK version from the meta-data of the com.vivo.connbase package through
 * PackageManager, returning -1 whenever it cannot be found.
 */
package com.vivo.connect.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vivo.connect.logger.EasyLog;

/**
 * Connect sdk信息工具类
 */
public class ConnectSdkInfo {

    /**
     * 从Connect Base中获取sdk版本
     */
    public static int getConnSdkVersion(Context context) {

        int sdkVersion = -1;

        //  防止出现context为null的情况，默认返回-1.
        if (null == context) {
            return sdkVersion;
        }

        try {
            // -1 stays the result if the package is not installed (NameNotFoundException), has no
            // meta-data bundle, or lacks the key, since Bundle.getInt returns its default for a
            // missing key or a non-int value.
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.vivo.connbase",
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    sdkVersion = metaData.getInt("com.vivo.connbase.sdk.version", -1);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            EasyLog.i("connectSdkInfo", e.toString());
        }
        return sdkVersion;
    }
}
