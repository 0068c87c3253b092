/*
 * Reads package metadata through PackageManager: the label, version code and version name of a
 * given package, plus the SDK version the favorites service advertises in its manifest meta-data.
 * Each lookup catches NameNotFoundException and returns a fallback (empty string, -1, null, 0 or
 * false) instead of throwing, so callers such as FavoriteUtils can still build requests when a
 * lookup fails. getSupportSDKVersion checks installation through isAppInstalled before reading the
 * meta-data.
 */
package com.vivo.favorite.favoritesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import vivo.util.VLog;

/**
 * 包管理辅助类
 */
public class PackageUtil {

    private static final String TAG = "PackageUtil";

    private static final String FAVORITE_SERVICE_SDK_VERSION = "vivo.favorite.support.sdk.version";

    private static final String FAVORITE_PKG = "com.vivo.favorite";

    /**
     * 获取应用名称
     * 
     * @param ctx
     *            Context
     * @param packageName
     *            String
     * @return String
     */
    public static String getLabel(Context ctx, String packageName) {
        // An empty string is returned when ctx or its PackageManager is null, or when the package
        // is not found.
        String ret = "";
        PackageManager pm = null;
        if (ctx != null && (pm = ctx.getPackageManager()) != null) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                CharSequence title = pm.getApplicationLabel(info);
                if (title != null) {
                    ret = title.toString();
                }
            } catch (NameNotFoundException e) {
                VLog.e(TAG, "[getLabel] NameNotFoundException");
            }
        }
        return ret;
    }

    /**
     * 获取应用包版本号
     * 
     * @param ctx
     *            Context
     * @param packageName
     *            String
     * @return int
     */
    public static int getVersionCode(Context ctx, String packageName) {
        // -1 marks a package that could not be found; unlike getLabel, ctx is dereferenced without
        // a null check, so it must be non-null.
        int ret = -1;
        PackageManager pm = null;
        if ((pm = ctx.getPackageManager()) != null) {
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    ret = info.versionCode;
                }
            } catch (NameNotFoundException e) {
                VLog.e(TAG, "[getVersionCode] NameNotFoundException");
            }
        }
        return ret;
    }

    /**
     * 获取apk包版本名称
     * 
     * @param context
     *            Context
     * @param packageName
     *            String
     * @return String
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    // versionName comes straight from PackageInfo and may itself be null, so "" is
                    // returned only on the not-found path.
                    versionName = info.versionName;
                }
            } catch (NameNotFoundException e) {
                VLog.e(TAG, "[getVersionCode] NameNotFoundException");
            }
        }
        return versionName;
    }

    /**
     * 获取APK包对象
     * 
     * @param context
     *            Context
     * @param packageName
     *            String
     * @return {@link PackageInfo}
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo ret = null;
        PackageManager pm = null;
        if ((pm = context.getPackageManager()) != null) {
            try {
                // Flags 0 requests no extra sections, so the returned info holds basic fields
                // only; the result is null when the package is missing.
                ret = pm.getPackageInfo(packageName, 0);
            } catch (NameNotFoundException e) {
                VLog.e(TAG, "[getVersionCode] NameNotFoundException");
            }
        }
        return ret;
    }
    
    /**
     * 查询收藏服务支持的SDK版本号
     * @param mContext Context
     * @return 未安装收藏服务时为0
     */
    public static int getSupportSDKVersion(Context mContext) {
        // 0 is returned when the service package is absent, has no meta-data bundle, or lacks the
        // FAVORITE_SERVICE_SDK_VERSION key; the catch covers the package being removed between the
        // install check and this lookup.
        int sdkVersion = 0;
        try {
            if (isAppInstalled(mContext, FAVORITE_PKG)) {
                // metaData is filled only because GET_META_DATA is passed; without that flag it
                // would be null and the result would always be 0.
                ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(FAVORITE_PKG, PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    sdkVersion = info.metaData.getInt(FAVORITE_SERVICE_SDK_VERSION, 0);
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }
    
    private static boolean isAppInstalled(Context cxt, String pkgName) {
        boolean installed = false;
        PackageInfo packageInfo;
        try {
            // Installation is decided by whether getPackageInfo succeeds: a NameNotFoundException
            // or a null result counts as not installed.
            packageInfo = cxt.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            installed = false;
        } else {
            installed = true;
        }
        return installed;
    }
}
