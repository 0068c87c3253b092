/*
 * Keeps the bookkeeping feature's flags, timestamps and counters in shared preferences and derives
 * from them whether automatic bookkeeping is offered or switched on. Most values live in the
 * "bill_tips" group; the auto-account choice uses "auto_account_set" and the empty-bill flag uses
 * "note_file", all opened through NotesUtils.getPreferences. The migration methods share one
 * integer, bill_migration_status, which steps from 0 up to 3. isNotesBillRestricted gates that
 * integer: while it is true the status is neither written nor read. isAutoBillSupported and
 * isAutoBillOpen combine the empty flag, that status and a seven-day window measured from
 * bill_migration_appear_time.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.notesbill.BillExposeHelper;

/**
 * 记账相关的工具类
 */
public class BillUtils {

    private static final String TAG = "BillUtils";

    /**
     * Returns the negation of isNotesBillRestricted, so bookkeeping is allowed exactly when the
     * helper's isBillExposed is false.
     */
    public static boolean isBillAllowed() {
        return !isNotesBillRestricted();
    }

    public static void setAutoAccountCheckedValue(Context context, int checkedValue) {
        // This value lives in its own "auto_account_set" group rather than "bill_tips";
        // getAutoAccountCheckedValue reads it back with a default of 0.
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "auto_account_set");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("checked_value", checkedValue);
        // commit writes synchronously on the calling thread and its boolean result is not checked.
        // Several other setters here use apply, which returns at once and writes in the
        // background.
        editor.commit();
    }

    public static int getAutoAccountCheckedValue(Context context) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "auto_account_set");
        int checkedValue = sharedPreferences.getInt("checked_value", 0);
        return checkedValue;
    }

    /**
     * 返回标记是否需要展示首次使用自动记账的弹窗
     * @param context
     * @return true: 是，false: 否
     */
    public static boolean getNeedShowBillTip(Context context) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        // Defaults to true, so the first-use dialog counts as due until setNeedShowBillTip(false)
        // has been stored.
        boolean needShowBillTip = sharedPreferences.getBoolean("need_show_bill_tip", true);
        return needShowBillTip;
    }

    /**
     * 设置标记是否需要展示首次使用自动记账的弹窗
     * @param context
     * @param needShowBillTip true: 是，false: 否
     */
    public static void setNeedShowBillTip(Context context, boolean needShowBillTip) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("need_show_bill_tip", needShowBillTip);
        editor.commit();
    }

    /**
     * 设置记账是否为空，true 为空，false 为非空
     * @param context
     * @param isBillEmpty
     */
    public static void setBillEmpty(Context context, boolean isBillEmpty) {
        // Stored in the "note_file" group, not "bill_tips"; isBillEmpty reads the same group
        // through the application instance.
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "note_file");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_bill_empty", isBillEmpty);
        editor.apply();
    }

    /**
     * 返回记账是否为空
     * @return true 为空
     */
    public static boolean isBillEmpty() {
        SharedPreferences sharePreferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "note_file");
        // Defaults to true, so with nothing stored the bill counts as empty. isAutoBillSupported
        // then returns false unless restricted, and isAutoBillOpen falls back to the stored
        // switch.
        boolean isBillEmpty = sharePreferences.getBoolean("is_bill_empty", true);
        Logger.debug(TAG, "<isBillEmpty>: " + isBillEmpty);
        return isBillEmpty;
    }

    /**
     * 设置自动记账开关是否曾经开启
     * @param isAutoBillEverOpened true 曾经开启
     */
    public static void setAutoBillEverOpened(boolean isAutoBillEverOpened) {
        SharedPreferences sharePreferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putBoolean("is_auto_bill_ever_open", isAutoBillEverOpened);
        editor.apply();
    }

    /**
     * 返回自动记账开关是否曾经开启
     * @return true 曾经开启
     */
    public static boolean isAutoBillEverOpened() {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        // Defaults to false until setAutoBillEverOpened has stored a value.
        boolean isAutoBillEverOpened = sharedPreferences.getBoolean("is_auto_bill_ever_open", false);
        return isAutoBillEverOpened;
    }

    /**
     * 设置标记是否打开每日记账提醒
     * @param isBillDailyAlarmOpen
     */
    public static void setBillDailyAlarmOpen(boolean isBillDailyAlarmOpen) {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_bill_daily_alarm_open", isBillDailyAlarmOpen);
        editor.commit();
    }

    /**
     * 返回标记是否打开每日记账提醒
     * @return
     */
    public static boolean isBillDailyAlarmOpen() {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        // Defaults to false, so the daily reminder counts as off until it is explicitly stored.
        boolean isBillDailyAlarmOpen = preferences.getBoolean("is_bill_daily_alarm_open", false);
        return isBillDailyAlarmOpen;
    }

    /**
     * 设置记账提醒时间
     * @param time
     */
    public static void setBillDailyAlarmTime(long time) {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("bill_daily_alarm_time", time);
        editor.commit();
    }

    /**
     * 获取记账提醒时间
     * @return time
     */
    public static long getBillDailyAlarmTime() {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        // Returns -1 when no reminder time has been stored.
        return preferences.getLong("bill_daily_alarm_time", -1);
    }

    /**
     * 记录记账提醒中每日记账提醒在通知管理中展示时的时间
     */
    public static void recordBillDailyAlarmCurrentTime() {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the wall-clock milliseconds at the moment of the call;
        // getBillDailyAlarmCurrentTime reports -1 until this has run once.
        editor.putLong("bill_daily_alarm_current_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 获取每日记账提醒在通知管理中展示时的时间
     */
    public static long getBillDailyAlarmCurrentTime() {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        return preferences.getLong("bill_daily_alarm_current_time", -1);
    }

    /**
     * 记账提醒点击次数加一
     */
    public static void incrementBillDailyAlarmClickTimes() {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        // Starts from 0 when the key is absent, so the first call stores 1.
        // getBillDailyAlarmClickTimes reports -1 until then.
        int times = preferences.getInt("bill_daily_alarm_click_times", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bill_daily_alarm_click_times", ++times);
        editor.apply();
    }

    /**
     * 获取记账提醒点击次数
     * @return times
     */
    public static int getBillDailyAlarmClickTimes() {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        return preferences.getInt("bill_daily_alarm_click_times", -1);
    }

    /**
     * 设置用户上次进入账单详情页的时间
     * @param time
     */
    public static void setBillDetailsActivityTime(long time) {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("bill_details_activity_time", time);
        editor.apply();
    }

    /**
     * 获取用户上次进入账单详情页的时间
     * @return time
     */
    public static long getBillDetailsActivityTime() {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        // Returns -1 when no visit time has been stored.
        return preferences.getLong("bill_details_activity_time", -1);
    }

    /**
     * 记录用户是否查看过便签主页自动记账固定展示区域中记账提醒（每日记账提醒）promote item
     * @param isThemeListBillDailyAlarmTipsShowed
     */
    public static void setThemeListBillDailyAlarmTipsShow(boolean isThemeListBillDailyAlarmTipsShowed) {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_theme_list_bill_daily_alarm_tips_show", isThemeListBillDailyAlarmTipsShowed);
        editor.apply();
    }

    /**
     * 移除金额中带的千分符和中文状态逗号
     * @param currencyData original currency data
     * @return currency data without comma
     */
    public static String removeCurrencySeparators(String currencyData) {
        Logger.debug(TAG, "original currencyData:" + currencyData);
        if (!TextUtils.isEmpty(currencyData)) {
            // Removes every ASCII comma and full-width comma (U+FF0C), so "1,234.50" becomes
            // "1234.50". Null or empty input is returned as given.
            currencyData = currencyData.replaceAll(",|\uFF0C", "");
        }
        Logger.debug(TAG, "currencyData:" + currencyData);
        return currencyData;
    }

    /**
     * 设置自动记账提示弹窗的状态
     * @param context
     * @param status
     */
    public static void setAutoBillTipDialogStatus(Context context, int status) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("auto_bill_tip_dialog_status", status);
        // Written with commit; this class offers no matching getter, so the key is read back
        // elsewhere if at all.
        editor.commit();
    }

    /**
     * 设置账单被迁移到外部
     */
    public static void setBillMigratedOutside() {
        // Stores status 2; setBillDataAdded can later move it on to 3.
        setBillMigrationStatus(2);
    }

    /**
     * 账单迁移状态是否恰为已迁移到外部（2）
     */
    public static boolean isBillMigrationCompleted() {
        // Matches 2 only. After setBillDataAdded has moved the status to 3, this returns false
        // while isBillMigratedOutside still returns true.
        return getBillMigrationStatus() == 2;
    }

    /**
     * 便签账单是否已迁移到外部
     * @return true 为已迁移
     */
    public static boolean isBillMigratedOutside() {
        int status = getBillMigrationStatus();
        Logger.debug(TAG, "<getIsBillMigratedOutside> status: " + status);
        // True for both status 2 and status 3.
        return status >= 2;
    }

    /**
     * 记录曾添加过数据
     */
    public static void setBillDataAdded() {
        int status = getBillMigrationStatus();
        Logger.debug(TAG, "<setBillDataAdded> status: " + status);
        // Only status 2 advances, so calls before migration, or once 3 is reached, leave the
        // status unchanged.
        if (status == 2) {
            setBillMigrationStatus(3);
        }
    }

    /**
     * 标记账单迁移开始
     */
    public static void markBillMigrationStarted() {
        // Writes 1 over whatever status is stored, including 2 or 3.
        setBillMigrationStatus(1);
    }

    /**
     * 账单迁移是否已开始
     * @return true表示开始了
     */
    public static boolean isBillMigrationStarted() {
        // True for status 1, 2 or 3. Always false while isNotesBillRestricted holds, because the
        // getter then returns 0.
        return getBillMigrationStatus() >= 1;
    }

    /**
     * 设置记录账单动态迁移出现的时间
     * @param context
     * @param billMigrationAppearTime
     */
    public static void setBillMigrationAppearTime(Context context, long billMigrationAppearTime) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("bill_migration_appear_time", billMigrationAppearTime);
        editor.commit();
    }

    /**
     * 返回记录账单动态迁移出现的时间
     * @param context
     * @return
     */
    public static long getBillMigrationAppearTime(Context context) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        // Returns -1 when no appearance time has been recorded; getBillMigrationRemainingDays
        // treats that as the first appearance.
        return sharedPreferences.getLong("bill_migration_appear_time", -1);
    }

    /**
     * 设置是否从动态进入账单迁移引导页且点击确定且成功以便下次跳过此页面
     * @param context
     * @param isBillMigrationGuideShow true: 进入并点击 false: 没有进入或没有点击
     */
    public static void setBillMigrationGuideShow(Context context, boolean isBillMigrationGuideShow) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_bill_migration_guide_show", isBillMigrationGuideShow);
        editor.commit();
    }

    /**
     * 返回是否从动态进入账单迁移引导页且点击确定且成功以便下次跳过此页面
     * @param context
     * @return true: 曾经进入 false: 没有进入
     */
    public static boolean isBillMigrationGuideShow(Context context) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        // Defaults to true when nothing has been stored.
        boolean isBillMigrationGuideShow = sharedPreferences.getBoolean("is_bill_migration_guide_show", true);
        return isBillMigrationGuideShow;
    }

    /**
     * 设置是否从动态进入账单迁移成功页且确定跳出下次跳过直接退出便签
     * @param context
     * @param billMigrationSuccessShow
     */
    public static void setBillMigrationSuccessShow(Context context, int billMigrationSuccessShow) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("is_bill_migration_success_show", billMigrationSuccessShow);
        editor.commit();
    }

    /**
     * 返回是否从动态进入账单迁移成功页且确定跳出下次跳过直接退出便签
     * @param context
     * @return 记录的状态值，默认为0
     */
    public static int getBillMigrationSuccessShow(Context context) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        // Defaults to 0 when nothing has been stored.
        return sharedPreferences.getInt("is_bill_migration_success_show", 0);
    }

    /**
     * 设置是否进入账单迁移引导页且点击确定且点击确定进入账单迁移成功页且点击确定且点击确定便签界面弹窗
     * @param context
     * @param isBillMigrationTipShow true: 弹窗再也不提示 false: 便签界面弹窗
     */
    public static void setBillMigrationTipShow(Context context, boolean isBillMigrationTipShow) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_bill_migration_tip_show", isBillMigrationTipShow);
        editor.commit();
    }

    /**
     * 返回是否进入账单迁移引导页且点击确定进入账单迁移成功页且点击确定便签界面弹窗
     * @param context
     * @return true: 再也不提示 false: 再提示弹窗提示
     */
    public static boolean isBillMigrationTipShow(Context context) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(context, "bill_tips");
        // Defaults to false when nothing has been stored.
        boolean isBillMigrationTipShow = sharedPreferences.getBoolean("is_bill_migration_tip_show", false);
        return isBillMigrationTipShow;
    }

    /**
     * 账单迁移距离入口消失的停用剩余时间
     * 在限定功能范围的情况下，返回默认数值7
     * @param context
     * @return days
     */
    public static int getBillMigrationRemainingDays(Context context) {
        if (isNotesBillRestricted()) {
            // While restricted, the method neither reads nor records the appearance time and
            // always reports 7.
            return 7;
        }

        // Starts the countdown on the first call: with no stored time (-1), the current time is
        // recorded and 7 is returned. If the clock reads earlier than the stored time, the stored
        // time is reset to now and 7 is returned as well.
        long billMigrationAppearTime = getBillMigrationAppearTime(context);
        int days = 7;
        if (billMigrationAppearTime != -1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime >= billMigrationAppearTime) {
                // The result is 7 minus the day count from StaticUtils.daysBetween, so an
                // appearance three days ago gives 4.
                days = 7 - StaticUtils.daysBetween(billMigrationAppearTime, currentTime);
            } else {
                // 当前时间早于记录的时间，重新记录出现的时间
                setBillMigrationAppearTime(context, currentTime);
            }
        } else {
            setBillMigrationAppearTime(context, System.currentTimeMillis());
        }

        return days;
    }

    public static boolean getHasEnterNote67() {
        SharedPreferences preferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        // Defaults to false when the flag has never been written.
        boolean isHas = preferences.getBoolean("has_enter_note_67", false);
        Logger.debug(TAG, "<getHasEnterNote67>: " + isHas);
        return isHas;
    }

    /**
     * 判断钱包app是否支持自动记账
     * @return true 支持
     */
    public static boolean isWalletSupportBill() {
        boolean isSupportAutoBill = false;
        String walletPackageName = "com.vivo.wallet";
        ApplicationInfo appInfo = null;
        try {
            int walletSupportBillSign = 0;
            // Looks up the wallet package's manifest meta-data. If that package is not installed
            // the lookup throws, and the catch turns that into false.
            appInfo = NotesApplication.getInstance().getPackageManager()
                    .getApplicationInfo(walletPackageName, PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getInt returns 0 for a missing key, so only an explicit value of 1 counts
                // as support; a null metaData also leaves the sign at 0.
                walletSupportBillSign = appInfo.metaData.getInt("wallet_support_bill");
                Logger.debug(TAG, "isWalletSupportBill: " + walletSupportBillSign);
            }
            if (walletSupportBillSign == 1) {
                isSupportAutoBill = true;
            }
        } catch (Exception e) {
            Logger.errorWithTrace(TAG, "get wallet meta-data failed: ", e);
        }
        return isSupportAutoBill;
    }

    /**
     * 设置账单迁移中的状态
     * @param status 状态码
     */
    private static void setBillMigrationStatus(int status) {
        // While restricted, status writes are dropped, so migration steps made during that time
        // are not recorded.
        if (isNotesBillRestricted()) {
            return;
        }
        SharedPreferences sharePreferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("bill_migration_status", status);
        editor.apply();
    }

    /**
     * 获取账单迁移状态
     * 0：未迁移，1：迁移已开始，2：已迁移到外部，3：迁移到外部后曾添加过数据
     * 在限定功能范围的情况下，返回默认数值0
     */
    public static int getBillMigrationStatus() {
        if (isNotesBillRestricted()) {
            return 0;
        }

        SharedPreferences sharePreferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        int status = sharePreferences.getInt("bill_migration_status", 0);//默认为0
        return status;
    }

    /**
     * 账单迁移入口出现后是否已超过7天了
     */
    public static boolean isBillMigrationOver7Days() {
        // Unlike getBillMigrationRemainingDays, this method never writes. It reports false when no
        // time is stored or when the clock reads earlier than the stored time, and it is not gated
        // by isNotesBillRestricted.
        long billMigrationAppearTime = getBillMigrationAppearTime(NotesApplication.getInstance());
        boolean isOver7Days = false;
        if (billMigrationAppearTime == -1) {
            return isOver7Days;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime >= billMigrationAppearTime) {
            int days = StaticUtils.daysBetween(billMigrationAppearTime, currentTime);
            // e.g. an appearance that StaticUtils.daysBetween puts 7 days back gives true; 6 days
            // back gives false.
            if (days >= 7) {
                isOver7Days = true;
            }
        }

        return isOver7Days;
    }

    /**
     * 自动记账场景是否可支持
     */
    public static boolean isAutoBillSupported() {
        // Order matters here: the restricted case returns true before the empty flag, the
        // migration status or the seven-day window are consulted.
        if (isNotesBillRestricted()) {
            // 可用范围内账单可用
            return true;
        }

        if (isBillEmpty()) {
            Logger.debug(TAG, "isBillEmpty");
            return false;
        }

        // Status 2 or 3 hides auto bookkeeping even inside the seven-day window.
        if (isBillMigratedOutside()) {
            Logger.debug(TAG, "isBillMigratedOutside");
            return false;
        }

        // 超过7天自动记账入口都得隐藏
        if (isBillMigrationOver7Days()) {
            Logger.debug(TAG, "isBillMigrationOver7Days");
            return false;
        }

        Logger.debug(TAG, "current phase Notes support AutoBill");
        return true;
    }

    /**
     * 向AI引擎广播自动记账开或关的广播
     * @param isOpen
     */
    public static void notifyAIEngineAutoBillSwitch(boolean isOpen) {
        Logger.debug(TAG, "<notifyAIEngineCloseAutoBillSwitch>");
        // Only the action differs between on and off. setPackage limits delivery to the AI engine
        // package.
        String action = isOpen ? "com.vivo.notes.action.OPEN_BILL" : "com.vivo.notes.action.CLOSE_BILL";
        Intent intent = new Intent(action);
        intent.setPackage("com.vivo.aiengine");
        NotesApplication.getInstance().sendBroadcast(intent);
    }

    public static boolean isNotesBillRestricted() {
        // Returns the helper's isBillExposed value unchanged. Every migration-status read and
        // write, and both auto-bill checks, branch on it.
        return BillExposeHelper.getInstance().isBillExposed();
    }

    public static boolean isAutoBillOpen() {
        SharedPreferences sp = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        // The restriction flag doubles as the default for the stored switch. Not restricted, bill
        // non-empty and three days into the window gives true regardless of "is_open_bill". Not
        // restricted with an empty bill gives the stored value, defaulting to false. Restricted
        // gives the stored value, defaulting to true.
        boolean defaultValue = isNotesBillRestricted();
        if (!defaultValue) {
            if (!BillUtils.isBillEmpty() && !BillUtils.isBillMigrationOver7Days()) {
                // 账单非空，且自动记账时间未到，直接视为打开
                return true;
            }
        }
        return sp.getBoolean("is_open_bill", defaultValue);
    }

    public static void setAutoBillOpen(boolean isOpen) {
        SharedPreferences sharedPreferences = NotesUtils.getPreferences(NotesApplication.getInstance(), "bill_tips");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_open_bill", isOpen);
        // Applied asynchronously. isAutoBillOpen can still return true regardless of this value
        // while the bill is non-empty and inside the seven-day window.
        editor.apply();
    }
}
