/*
 * Reads the product series system property on first use and caches it, re-reading while the cached
 * value is empty; isNexSeries compares it with one fixed series name.
 */
package com.android.notes.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

public class ProductSeriesUtils {
    private static String productSeries;

    public static String getProductSeries() {
        if (TextUtils.isEmpty(productSeries)) {
            productSeries = SystemProperties.get("ro.vivo.product.series");
        }

        return productSeries;
    }

    public static boolean isNexSeries() {
        return "NEX".equals(getProductSeries());
    }
}
