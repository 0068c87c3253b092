/*
 * Resolves an upper-case country code, first from system properties and then from the system
 * locale. It returns an empty string when neither source gives a value.
 */
package com.vivo.penengine.common.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * 地区工具类
 */
public final class RegionUtils {
    private static final String TAG = "RegionUtils";

    public static String getCountryCode() {
        String countryCode = getCountryCodeByProperties();
        if (!TextUtils.isEmpty(countryCode)) {
            // Locale.ROOT keeps the upper-casing independent of the device language, so letters
            // such as i map the same way on every device.
            return countryCode.toUpperCase(Locale.ROOT);
        }
        String countryCode2 = getCountryCodeByLocaleConfig();
        return !TextUtils.isEmpty(countryCode2) ? countryCode2.toUpperCase(Locale.ROOT) : "";
    }

    private static String getCountryCodeByLocaleConfig() {
        Locale locale;
        try {
            Configuration configuration = Resources.getSystem().getConfiguration();
            // Uses the first locale of the system configuration; if that lookup throws, the
            // default locale is used instead.
            locale = ConfigurationCompat.getLocales(configuration).get(0);
        } catch (Exception e) {
            locale = Locale.getDefault();
        }
        String countryCode = locale != null ? locale.getCountry() : null;
        LogUtil.d(TAG, "getCountryCodeByLocaleConfig: " + countryCode);
        return countryCode;
    }

    private static String getCountryCodeByProperties() {
        // The second property is read only when the first is empty.
        String country = SystemPropertiesUtils.get("ro.product.country.region", "");
        if (TextUtils.isEmpty(country)) {
            country = SystemPropertiesUtils.get("ro.product.customize.bbk", "");
        }
        LogUtil.d(TAG, "getCountryCodeByProperties: " + country);
        return country;
    }
}
