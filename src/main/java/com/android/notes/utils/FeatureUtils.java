package com.android.notes.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Which bill features this build offers: the app's own bill editor (always), the wallet's bill
 * editor (when the wallet app is installed), editing unless the build is restricted; plus the
 * lock-task (screen pinning) state and the normalisation of an amount handed over by another app.
 */
public class FeatureUtils {
    private static final String WALLET_PACKAGE = "com.vivo.wallet";
    private static final String AI_ENGINE_PACKAGE = "com.vivo.aiengine";

    public static boolean isBillEditSupported() {
        return true;
    }

    public static boolean isWalletBillSupported() {
        return AppUtils.getAppVersionCode(ApplicationUtils.getApplication(), WALLET_PACKAGE) > 0;
    }

    public static boolean isWalletBillEnabled() {
        return isWalletBillSupported() && !DisplayUtils.isExportProject();
    }

    /** True when bills may be edited (the restricted build shows them read-only). */
    public static boolean isNotesBillRestricted() {
        return !DisplayUtils.isRestrictedVersion();
    }

    /** 1 when the AI engine that recognises bills is installed, else 0. */
    public static int getVersionType(Context context) {
        return AppUtils.getAppVersionCode(context, AI_ENGINE_PACKAGE) >= DisplayUtils.MIN_AI_ENGINE_VERSION ? 1 : 0;
    }

    /** An amount as digits with at most one point ("1,234.50" gives "1234.50"); null stays null. */
    public static String normalizeAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return amount;
        }
        StringBuilder builder = new StringBuilder();
        boolean point = false;
        for (int i = 0; i < amount.length(); i++) {
            char c = amount.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            } else if (c == '.' && !point) {
                builder.append(c);
                point = true;
            } else if (c == '-' && builder.length() == 0) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /** Whether the screen is pinned (lock task mode), where the app may not leave its task. */
    public static boolean isInLockTaskMode2() {
        ActivityManager am = ApplicationUtils.getApplication().getSystemService(ActivityManager.class);
        return am != null && am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }
}
