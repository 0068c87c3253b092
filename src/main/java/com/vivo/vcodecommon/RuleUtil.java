package com.vivo.vcodecommon;

/** Naming rules of the telemetry SDK. */
public final class RuleUtil {
    private static final String TAG_PREFIX = "VCode/";

    private RuleUtil() {
    }

    /** Log tag of a class: the SDK prefix and the class's simple name. */
    public static String genTag(Class<?> clazz) {
        return TAG_PREFIX + clazz.getSimpleName();
    }
}
