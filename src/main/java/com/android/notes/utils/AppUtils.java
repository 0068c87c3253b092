package com.android.notes.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;

import java.util.List;
import java.util.Locale;

/**
 * Application-level helpers: package versions and metadata, the activity on top, system versions,
 * sizes, and a few app-wide values the list and editor read.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final long FAST_CLICK_INTERVAL = 500L;

    /** Width of the note content area in px, as the editor last laid it out. */
    public static float layoutContentWidth;
    /** Whether the app shows in night colours; set when the configuration is applied. */
    public static boolean isNightMode;
    /** The font scale, when larger than normal (1 otherwise). */
    public static float fontScaleBig = 1.0f;

    private static long sLastClickTime;
    private static String sPendingPath;

    public static int dipToPx(Context context, float dp) {
        return DensityUtils.dipToPx(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight();
    }

    public static int getNavigationBarHeight() {
        return StatusBarUtils.getNavigationBarHeight();
    }

    public static Context getApplicationContext(Context context) {
        return ApplicationUtils.getApplicationContext(context);
    }

    public static Application getApplication(Context context) {
        return ApplicationUtils.getApplication();
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** The version code of the package, or -1 when it is not installed. */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = context == null ? null : packageInfo(context, packageName);
        return info == null ? -1 : (int) info.getLongVersionCode();
    }

    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = context == null ? null : packageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * A meta-data value of the package's application (or of the component, when one is named);
     * the default when the package or key is missing.
     */
    public static Object getAppMetaData(Context context, String packageName, ComponentName component, String key, int flags) {
        try {
            Bundle metaData;
            PackageManager pm = context.getPackageManager();
            if (component != null) {
                metaData = pm.getActivityInfo(component, PackageManager.GET_META_DATA).metaData;
            } else {
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                metaData = info.metaData;
            }
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static boolean isActivityResolvable(Context context, Intent intent) {
        return context != null && intent != null
                && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** The vendor's touch-assistant app; it is not installed on an ordinary phone. */
    public static boolean isVtouchSupported(Context context) {
        return false;
    }

    public static Intent createVtouchLauncherIntent() {
        return new Intent("vivo.intent.action.VTOUCH_LAUNCHER");
    }

    /**
     * Whether the top activity of this app's task has one of the given simple class names.
     */
    public static boolean isActivityTop(Context context, String[] simpleNames) {
        if (context == null || simpleNames == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).getTaskInfo().topActivity;
        if (top == null) {
            return false;
        }
        String name = top.getClassName();
        String simple = name.substring(name.lastIndexOf('.') + 1);
        for (String candidate : simpleNames) {
            if (TextUtils.equals(candidate, simple)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    /** The vendor OS version checks: this is not that OS. */
    public static boolean isFtOs12OrLater() {
        return false;
    }

    public static boolean isRomVersionAtLeast11() {
        return false;
    }

    public static boolean isAndroidNOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** A phone drives a single display. */
    public static boolean isMultiDisplay() {
        return false;
    }

    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getAlertDialogStyle(boolean light) {
        return light ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Dialog_Alert;
    }

    /**
     * True when called again within 500 ms of the last call that returned false.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * Draws a (vector) drawable resource into a bitmap of its intrinsic size.
     */
    public static Bitmap getBitmapFromSvg(Context context, int drawableResId) {
        Drawable drawable = context.getDrawable(drawableResId);
        if (drawable == null) {
            return null;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The alarm time in the user's date and time format.
     */
    public static String formatDateTimeForDisplay(long timeMillis, Context context) {
        Context c = context != null ? context : ApplicationUtils.getApplication();
        return DateUtils.formatDateTime(c, timeMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE);
    }

    /** The vendor per-view night-colour switch; plain views keep their colours. */
    public static void switchViewNightMode(View view, int mode) {
    }

    /** The vendor spring over-scroll; a plain list keeps its standard over-scroll. */
    public static void setListSpringEffect(AbsListView listView, boolean enabled) {
    }

    public static void setPendingPath(String path) {
        sPendingPath = path;
    }

    public static String getPendingPath() {
        return sPendingPath;
    }

    /**
     * Forgets the laid-out sizes, so the next layout pass measures them again.
     */
    public static void resetLayoutSizes(Activity activity) {
        layoutContentWidth = 0;
        float scale = activity != null ? activity.getResources().getConfiguration().fontScale : 1.0f;
        fontScaleBig = Math.max(scale, 1.0f);
    }
}
