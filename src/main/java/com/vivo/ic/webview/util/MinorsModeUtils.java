/*
 * Reads two secure settings through SystemProperties and turns each into a boolean: whether the
 * account holds the minors role, and whether minors mode is on. Each value is parsed as an
 * integer, and 0 is used when the setting is empty or not a number.
 */
package com.vivo.ic.webview.util;

import android.content.Context;
import android.text.TextUtils;

public class MinorsModeUtils {
    public static final String KEY_TIME_MANAGER_ROLE = "key_time_manager_role";

    public static final String MINORS_MODE_ENABLED = "minors_mode_enabled";

    interface Role {
        int UNKNOWN = 0;
        // 监护者（监护者账户）
        int PARENTS_ROLE = 1;
        // 受护者（青少年账户）
        int MINORS_ROLE = 2;
    }

    public static boolean isMinorsAccount(Context context) {
        String roleValue = SystemProperties.getSecureSetting(context, KEY_TIME_MANAGER_ROLE,"0");
        int role = 0;
        if (!TextUtils.isEmpty(roleValue)) {
            try {
                role = Integer.parseInt(roleValue);
            } catch (Exception e) {
            }
        }
        // Only role 2 counts. Parents role 1, unknown 0, and a value that fails to parse all give
        // false.
        return role == Role.MINORS_ROLE;
    }

    public static boolean isMinorsMode(Context context) {
        String value = SystemProperties.getSecureSetting(context, MINORS_MODE_ENABLED, "0");
        int eventManager = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                eventManager = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        // Only the exact value 1 turns the mode on, so "2" or "true" both give false.
        return eventManager == 1;
    }
}
