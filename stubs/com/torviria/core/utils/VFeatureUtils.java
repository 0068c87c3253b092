package com.torviria.core.utils;

import android.util.FtFeature;

/** Stand-in for the widget SDK's feature helper: asks the framework's feature query. */
public class VFeatureUtils {

    public static boolean isFeatureOffice6_0() {
        return FtFeature.isFeatureSupport("vivo.software.office6_0");
    }
}
