/*
 * Maps an object reference to the string "not_null" or "null", depending only on whether it is
 * null.
 */
package com.vivo.handoff.util;

public final class ObjectUtils {

    private static final boolean mIsDebug = false;

    private ObjectUtils() {
    }

    public static String judgeCurrentObject(Object object) {

        if (object != null) {
            return "not_null";
        } else {
            return "null";
        }
    }
}
