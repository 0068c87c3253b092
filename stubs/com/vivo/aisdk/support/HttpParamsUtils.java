package com.vivo.aisdk.support;

import java.util.Locale;

/**
 * Stand-in for the AI SDK's request parameter helper: an overseas build is one whose default
 * locale is outside mainland China.
 */
public final class HttpParamsUtils {
    public static boolean isOverseas() {
        return !"CN".equals(Locale.getDefault().getCountry());
    }
}
