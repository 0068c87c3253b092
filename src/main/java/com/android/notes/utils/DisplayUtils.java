package com.android.notes.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.scrollbar.f_2;
import com.torviria.widget.scrollbar.g_2;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

/**
 * Process-wide cache of display sizes. Each size is read once and kept until setActivity clears
 * it, and -1 marks a size not yet read.
 */
public class DisplayUtils {
    private static final String TAG = "DisplayUtils";

    /** Suffixes of the two halves of a long picture in the image cache. */
    public static final String ABOVE = "_ABOVE";
    public static final String BELOW = "_BELOW";

    /** The stored "bill_function" switch: never set, the default, turned on, turned off. */
    public static final int BILL_FUNCTION_UNSET = -1;
    public static final int BILL_FUNCTION_DEFAULT = 0;
    public static final int BILL_FUNCTION_OPEN = 1;
    public static final int BILL_FUNCTION_CLOSED = 2;

    /** The lowest AI engine version that carries the bill recognition. */
    public static final int MIN_AI_ENGINE_VERSION = 1;

    /** Widest picture, in px, that a shared or widget note is laid out at. */
    public static final float MAX_SHARE_WIDTH = 1080f;

    /** The display density the app started with, compared on configuration changes. */
    public static final int DISPLAY_DEFAULT_DPI = DisplayMetrics.DENSITY_DEVICE_STABLE;

    private static final String KEY_ACCESS_TIPS_SHOWN = "access_tips_shown";
    private static final String KEY_ACCESS_TIPS_CONFIRMED = "access_tips_confirmed";

    /** App-wide state the screens share. */
    public static boolean sIsNightMode;
    public static boolean sIsNightModeChange;
    public static boolean sIsSecretPasswordOpen;
    public static boolean sBillingAllowed;
    public static boolean sAiEngineSupported = true;
    public static boolean sAccessTipsConfirmed;
    public static boolean accessTipsAccepted;
    public static boolean sOpenDailyAlarmOnReturn;
    public static boolean isBackFromNotificationSettings;
    public static boolean sIsExploreDesktop;
    public static boolean isNoteChooserActivityFocus;
    public static boolean isScreenOff;
    public static boolean EXPORT_TASK_RUNNING;
    public static boolean CHANGE_PERMISSION;
    public static float sSuperBigFontScale = 1.0f;
    public static long NOTE_EDIT_TIME;
    /** The home tab on show: 0 notes, 1 to-dos, 2 bills, 3 mine. */
    public static int mWhichTab;

    private static boolean sShowedOneStrokeFormingDialog;

    private int screenWidth=-1;
    private int screenHeight = -1;
    private int fullHeight = -1;

    private DisplayMetrics metrics;
    private DisplayMetrics realMetrics;
    private WeakReference<Activity> activityRef;

    protected DisplayUtils() {
    }

    public static DisplayUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Uses the live activity's window manager if one is set, otherwise the application's. Does
     * nothing once metrics is cached, and leaves metrics null if no window manager is returned.
     */
    private void loadMetrics() {
        if (metrics != null) {
            return;
        }
        Activity activity = (activityRef == null) ? null : activityRef.get();
        WindowManager windowManager = null;
        if (activity != null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        } else {
            windowManager = (WindowManager) ApplicationUtils.getApplication().getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager != null) {
            this.metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
    }

    /**
     * Real metrics include system decorations such as the navigation bar, and they always come
     * from the application context.
     */
    private void loadRealMetrics() {
        if (realMetrics != null) {
            return;
        }
        WindowManager windowManager = (WindowManager) ApplicationUtils.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            this.realMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        }
    }

    public int getScreenWidth() {
        if (screenWidth == -1) {
            loadMetrics();
            screenWidth = metrics.widthPixels;
        }

        Logger.verboseIfEnabled("DisplayHelper", "<getScreenWidth>  mScreenWidth= " + screenWidth);
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == -1) {
            loadMetrics();
            screenHeight = metrics.heightPixels;
        }

        Logger.debug("DisplayHelper", "<getScreenHeight>  mScreenHeight= " + screenHeight);
        return screenHeight;
    }

    /**
     * get the longer side of the real display minus the navigation bar height
     */
    public int getFullScreenHeight() {
        if (fullHeight == -1) {
            loadRealMetrics();
            // Taking the longer side makes the result the same in both orientations. A 1080x2400
            // real display with a 120-pixel navigation bar gives 2400 - 120 = 2280.
            fullHeight = Math.max(realMetrics.widthPixels, realMetrics.heightPixels) - AppUtils.getNavigationBarHeight();
        }
        Logger.debug("DisplayHelper", "<getScreenHeight> mScreenHeight= " + fullHeight);
        return fullHeight;
    }

    /**
     * Reset cache metrics and refresh sizes of layouts.
     */
    public void setActivity(Activity activity) {
        // Held weakly so this singleton does not keep a finished activity alive.
        activityRef = new WeakReference<>(activity);
        // Clearing the metric objects and the cached sizes makes the next getter re-read them from
        // the new activity.
        metrics = null;
        realMetrics = null;

        // reset screen width and height if display metrics changed.
        screenWidth = -1;
        screenHeight = -1;
        fullHeight = -1;

        AppUtils.resetLayoutSizes(activity);
    }

    /**
     * Looks the wallpaper manager up by reflection, so this runs where that class is absent. Any
     * lookup or invocation failure is logged and gives null.
     */
    public Bitmap getLockScreenBitmap(Context context) {
        Bitmap lockScreenBitmap = null;
        try {
            Class<?> cls = Class.forName("com.vivo.common.utils.VivoWallpaperManager");
            Method getInstance = cls.getMethod("getInstance", Context.class);
            Object invoke = getInstance.invoke(null, context);
            if (invoke == null) {
                Logger.error("DisplayHelper", "get instance fail");
            } else {
                Method getLockScreen = cls.getMethod("getLockScreen", boolean.class);
                lockScreenBitmap = (Bitmap) getLockScreen.invoke(invoke, false);
            }
        } catch (Exception e) {
            Logger.debug("DisplayHelper", "getLockScreenBitmap failed, Exception:" + e.toString());
        }

        return lockScreenBitmap;
    }

    /**
     * make bg immersive color
     */
    public void setImmersiveNavigation(Activity activity) {
        // A null activity is ignored.
        if(null==activity)return;
        Window window = activity.getWindow();
        // A transparent navigation bar lets the window background show behind it.
        window.setNavigationBarColor(Color.TRANSPARENT);
        // combination of standard and platform-specific system UI flags
        window.getDecorView().setSystemUiVisibility(23073282);
    }

    private static Context app() {
        return ApplicationUtils.getApplication();
    }

    private static Context context(Context context) {
        return context != null ? context : app();
    }

    public static int dpToPx(float dp) {
        return DensityUtils.dpToPx(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dpToPx2(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static float pxToDp(float px) {
        return px / context(null).getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context(context).getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int getStatusBarHeight(Context context) {
        return AppUtils.getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return AppUtils.getNavigationBarHeight();
    }

    /** Whether the layout runs right to left for the current locale. */
    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The overseas build of the app; this one is the domestic build unless the ROM says otherwise. */
    public static boolean isExportProject() {
        return "yes".equals(SystemProperties.get("ro.vivo.product.overseas", "no"));
    }

    public static boolean isDomesticProject() {
        return !isExportProject();
    }

    /** A restricted build keeps the bill function off. */
    public static boolean isRestrictedVersion() {
        return "yes".equals(SystemProperties.get("ro.vivo.product.restricted", "no"));
    }

    /** The ROM version as "rom_N.N" names it, or 0 when the ROM does not say. */
    public static float getRomVersion() {
        String version = SystemProperties.get("ro.vivo.rom.version", "");
        if (version.startsWith("rom_")) {
            try {
                return Float.parseFloat(version.substring(4));
            } catch (NumberFormatException e) {
                Logger.debug(TAG, "getRomVersion: " + version);
            }
        }
        return 0f;
    }

    /** The vendor per-view night-colour switch; plain views keep their colours. */
    public static void switchNightmode(View view, int mode) {
        AppUtils.switchViewNightMode(view, mode);
    }

    public static boolean isNightModeOpened(Context context) {
        return (context(context).getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Whether a settings screen was opened from inside the app: its intent (or the fragment's
     * arguments) carries "extra_inner_key" 0, as the app's own entries put it.
     */
    public static boolean isSettingComeFromNotes(Intent intent) {
        return intent != null && intent.getIntExtra("extra_inner_key", -1) == 0;
    }

    public static boolean isSettingComeFromNotes(Intent intent, android.os.Bundle arguments) {
        return isSettingComeFromNotes(intent) || (arguments != null && arguments.getInt("extra_inner_key", -1) == 0);
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return AppUtils.isInMultiWindowMode(activity);
    }

    /** A window at least 600dp wide, as a split or freeform window on a large screen is. */
    public static boolean isWindowExpanded(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static int getAppVersionCode(Context context, String packageName) {
        return AppUtils.getAppVersionCode(context, packageName);
    }

    public static int getVersionCode(Context context, String packageName) {
        return AppUtils.getAppVersionCode(context, packageName);
    }

    public static String getAppVersionName(Context context, String packageName) {
        return AppUtils.getAppVersionName(context, packageName);
    }

    /** Whether the app may post notifications; for another package the answer is yes. */
    public static boolean isNotificationEnabled(String packageName) {
        Context app = app();
        if (app == null || !TextUtils.equals(packageName, app.getPackageName())) {
            return true;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null || manager.areNotificationsEnabled();
    }

    public static void closeCloseable(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.debug(TAG, "closeCloseable: " + e);
        }
    }

    public static void cancelAnimator(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /** The number a text holds, or 0 when it holds none. */
    public static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The drawable in the app's theme colour. */
    public static Drawable createDynamicDrawable(Context context, int resId) {
        Drawable drawable = context(context).getDrawable(resId);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setTint(theme.ThemeColorManager.getInstance().getAccentColor(context));
        return drawable;
    }

    /** A drawable that shows the first drawable while checked and the second otherwise. */
    public static Drawable createDynamicSelector(Drawable checked, Drawable normal) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, checked);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    /** The fast scroll bar of a list, attached and styled by default. */
    public static f_2 createFastScroller(RecyclerView recyclerView) {
        return new g_2(recyclerView).a();
    }

    /** Keeps the text at its own size: the vendor auto-fit text sizing is absent on plain views. */
    public static void setAutoFit(TextView textView, int mode) {
    }

    /** A device brand name in a text: the app names the phone by its own brand. */
    public static String exchangeVivo2PhoneBrand(String text) {
        return text;
    }

    /** The pen-only drawing switch of the system pen settings (off when the system has none). */
    public static boolean isOnlyPenGraffitiEnable(Context context) {
        return Settings.System.getInt(context(context).getContentResolver(), "vivo_pen_graffiti_switch", 0) == 1;
    }

    public static void setShowedOneStrokeFormingDialog(boolean showed) {
        sShowedOneStrokeFormingDialog = showed;
    }

    /** The hot wallpaper tab needs the theme store, which overseas builds lack. */
    public static boolean shouldHideHotWallpaper() {
        return isExportProject();
    }

    /** The daily reminder is a domestic feature. */
    public static boolean shouldHideDailyAlarm() {
        return isExportProject();
    }

    /** The speech-to-text service of recordings: present when its package is installed. */
    public static boolean isSupportRecordConvertService() {
        return AppUtils.getAppVersionCode(app(), "com.vivo.aiengine") > 0;
    }

    public static boolean isSupportAISearchService() {
        return AppUtils.getAppVersionCode(app(), "com.vivo.aiengine") > 0;
    }

    /** Whether the network-access notice is still to be shown (domestic builds, until confirmed). */
    public static boolean needShowAccessTips(SharedPreferences preferences) {
        return !isExportProject() && preferences != null
                && !preferences.getBoolean(KEY_ACCESS_TIPS_CONFIRMED, false);
    }

    public static SharedPreferences.Editor markAccessTipsShown(SharedPreferences.Editor editor) {
        return editor.putBoolean(KEY_ACCESS_TIPS_SHOWN, true);
    }

    public static SharedPreferences.Editor markAccessTipsConfirmed(SharedPreferences.Editor editor) {
        return editor.putBoolean(KEY_ACCESS_TIPS_CONFIRMED, true);
    }

    /** The system's network panel (Wi-Fi and mobile data), or the wireless settings below Q. */
    public static void startNetworkPanel(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
        } catch (Exception e) {
            openNetworkSettings(activity);
        }
    }

    public static void openNetworkSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.debug(TAG, "openNetworkSettings: " + e);
        }
    }

    /** A meta-data value of another package (or of one of its components), or null. */
    public static Object queryPackageValue(Context context, String packageName, android.content.ComponentName component, String key, int flags) {
        return AppUtils.getAppMetaData(context(context), packageName, component, key, flags);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final DisplayUtils INSTANCE = new DisplayUtils();
    }

    /** The colour of a word shown in one of the title bar's icon views. */
    public static void setIconTextColor(com.vivo.common.BbkTitleView titleView, int which, int color) {
        titleView.setIconViewTextColor(which, color);
    }
}
