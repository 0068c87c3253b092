package com.android.notes.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * The sales region the build is made for (its region property, or else its customisation).
 */
public class RegionUtils {

    private static String region() {
        String region = SystemProperties.get("ro.product.country.region", "");
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("ro.product.customize.bbk", "");
        }
        return region;
    }

    /** A build for the region with local-content rules (TKDN), which leaves out the folder guide. */
    public static boolean isRegionTKDN() {
        return "TKDN".equalsIgnoreCase(region());
    }
}
