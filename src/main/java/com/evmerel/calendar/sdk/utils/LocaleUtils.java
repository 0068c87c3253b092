/*
 * Reads device region and display settings: area codes from system properties, export status,
 * layout direction, and whether dates appear in the Thai Buddhist era.
 */
package com.evmerel.calendar.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.vivo.provider.VivoSettings;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocaleUtils {
    public static String getSelectedAreaCode() {
        return SystemPropertyUtils.get("persist.sys.vivo.product.cust");
    }

    public static String getShippingAreaCode() {
        String countryRegion = SystemPropertyUtils.get("ro.product.country.region", "unknown");
        // When the region property is absent it yields the "unknown" default, so the customize
        // property is tried, which may also give "unknown".
        if ("unknown".equals(countryRegion)) {
            countryRegion = SystemPropertyUtils.get("ro.product.customize.bbk", "unknown");
        }
        return countryRegion;
    }

    public static boolean isExport() {
        return ResourceUtils.getPropertyString("ro.vivo.product.overseas", "no").equals("yes");
    }

    public static boolean isLayoutRTL(Context context) {
        // 1 is the value of View.LAYOUT_DIRECTION_RTL.
        return context.getResources().getConfiguration().getLayoutDirection() == 1;
    }

    public static boolean isThaiCalendar(Context context) {
        String value = Settings.System.getString(context.getContentResolver(), VivoSettings.System.USE_THAI_CALENDAR);
        if ("1".equals(value)) {
            return true;
        }
        // A formatted year 543 ahead of the Gregorian year means the Buddhist (Thai) era is in use
        Calendar cal = Calendar.getInstance();
        // Flag 4 is DateUtils.FORMAT_SHOW_YEAR and field 1 is Calendar.YEAR; e.g. a shown year of
        // 2567 against a calendar year of 2024 gives true.
        Matcher m = Pattern.compile("[1-2]\\d{3}").matcher(DateUtils.formatDateTime(context, cal.getTimeInMillis(), 4));
        if (!m.find() || Integer.parseInt(m.group()) - cal.get(1) != 543) {
            return false;
        }
        return true;
    }
}
