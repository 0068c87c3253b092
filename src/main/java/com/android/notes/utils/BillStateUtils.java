package com.android.notes.utils;

import android.content.Context;

/**
 * The bill card's state on the home screen, read from {@link BillUtils}: whether the bill moved to
 * the wallet, the success card's stage (0 not shown, 1 shown, 2 closed), and whether the bill
 * function is shown and usable.
 */
public class BillStateUtils {

    /** The bill data moved to the wallet app. */
    public static boolean isMigrated() {
        return BillUtils.isBillMigratedOutside();
    }

    /**
     * The bill function is shown in full: BillUtils.isNotesBillRestricted reads
     * BillExposeHelper.isBillExposed.
     */
    public static boolean isExposed() {
        return BillUtils.isNotesBillRestricted();
    }

    /** The bill function can still be used here (not moved out, not expired). */
    public static boolean isBillAvailable() {
        return BillUtils.isAutoBillSupported();
    }

    /** The wallet app takes the bills. */
    public static boolean isWalletUser() {
        return BillUtils.isWalletSupportBill();
    }

    /** The bill may move to the wallet and has not yet. */
    public static boolean isMigrationNeeded(Context context) {
        return BillUtils.isWalletSupportBill() && !BillUtils.isBillMigratedOutside();
    }

    public static int getMigrationState(Context context) {
        return BillUtils.getBillMigrationSuccessShow(context);
    }

    public static void setMigrationState(Context context, int state) {
        BillUtils.setBillMigrationSuccessShow(context, state);
    }

    /** Whether the migration card still shows (false once the user closed it). */
    public static void setCardDismissed(Context context, boolean show) {
        BillUtils.setBillMigrationGuideShow(context, show);
    }

    /** Automatic bookkeeping switched on or off. */
    public static void setEnabled(Context context, boolean enabled) {
        BillUtils.setAutoBillOpen(enabled);
    }
}
