/*
 * Reads the first system locale as text such as "zh_CN" and tests it against Chinese locales. On
 * Android N and later the locale list is fetched by reflection and its entry 0 is used; earlier
 * versions use the configuration's single locale. isFlagEnabled only reports right-to-left layout.
 */
package com.android.notes.utils;

import com.android.notes.NotesApplication;

import java.lang.reflect.Method;

public class LanguageUtils {
    /**
     * whether system language is chinese simplified
     */
    public final static boolean isChineseSimplified() {
        String language = getLanguageTag();
        // An exact match, so a locale with a script part, which Locale.toString writes as
        // "zh_CN_#Hans", doesn't count.
        if (language.equals("zh_CN")) {
            return true;
        }
        return false;
    }

    /** whether need flag mode */
    public static boolean isFlagEnabled() {
        return AppUtils.isRtlLayout();
    }

    public static String getLanguageTag() {
        String locale = "";
        if (AppUtils.isAndroidNOrLater()) {
            //android N and after multi language mode
            try {
                Method localeListMethod = Class.forName("android.content.res.Configuration").getDeclaredMethod("getLocales");
                localeListMethod.setAccessible(true);
                Object localeList = localeListMethod.invoke(NotesApplication.getInstance().getResources().getConfiguration());

                //exception will be thrown below android N
                Method localeMeth = Class.forName("android.os.LocaleList").getDeclaredMethod("get", int.class);
                localeMeth.setAccessible(true);
                Object local = localeMeth.invoke(localeList, 0);
                // Any reflection failure leaves the tag "", so both Chinese checks give false.
                locale = local.toString();
            } catch (Exception e) {
                Logger.debug("LanguageUtils", "not find language");
                e.printStackTrace();
            }
        } else {
            //android M and before
            locale = NotesApplication.getInstance().getResources().getConfiguration().locale.toString();
        }
        return locale;
    }

    /**
     * whether system language is chinese
     */
    public final static boolean isChineseRegion() {
        String language = getLanguageTag();
        // Only these three exact tags count; plain "zh" or a tag with a script part does not.
        if (("zh_CN").equals(language) || ("zh_HK").equals(language) || ("zh_TW").equals(language)) {
            return true;
        }
        return false;
    }
}
