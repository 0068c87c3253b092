package com.android.notes.utils;

/**
 * Which bill entries the settings page offers: automatic bookkeeping, and the bill notice (left
 * out once the bill moved to the wallet, and put off while there are no bills).
 */
public class FeatureSupportUtils {

    public static boolean isSmartBillSupported() {
        return BillUtils.isAutoBillSupported();
    }

    public static boolean isAccountNoticeDisabled() {
        return BillUtils.isBillMigratedOutside();
    }

    public static boolean isAccountNoticeDeferred() {
        return BillUtils.isBillEmpty();
    }
}
