package com.android.notes.utils;

/**
 * Whether the build is an overseas one; see {@link PrivacyUtils#isOverseas()}.
 */
public class RegionUtils2 {

    public static boolean isOverseasRegion() {
        return PrivacyUtils.isOverseas();
    }
}
