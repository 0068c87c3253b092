package com.android.notes.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Density conversions (dp to px with the context's or the system's metrics), screen size, and the
 * small alarm-screen state the alarm activities share.
 */
public class DensityUtils {
    private static final String TAG = "DensityUtils";

    /** The alarm screen's note-editing state, shared by the alarm activities. */
    public static volatile boolean isEditing;
    public static volatile boolean needsRefresh;
    public static volatile boolean needPassword;
    public static volatile boolean passwordVerified;

    private static DisplayMetrics metrics(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        Context app = ApplicationUtils.getApplication();
        return app != null ? app.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    private static int round(float px) {
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    public static int dp2px(float dp) {
        return round(dp * metrics(null).density);
    }

    public static int dp2px(Context context, float dp) {
        return round(dp * metrics(context).density);
    }

    public static int dpToPx(float dp) {
        return round(dp * metrics(null).density);
    }

    public static int dpToPx(Context context, float dp) {
        return round(dp * metrics(context).density);
    }

    public static int dip2px(Context context, float dp) {
        return round(dp * metrics(context).density);
    }

    public static int dipToPx(Context context, float dp) {
        return round(dp * metrics(context).density);
    }

    public static int dpToPxInContext(Context context, float dp) {
        return round(dp * metrics(context).density);
    }

    public static float toPx(float dp) {
        return dp * metrics(null).density;
    }

    /**
     * With isDp the value is converted as dp, otherwise as sp (following the font scale).
     */
    public static float toPx(Context context, float value, boolean isDp) {
        return TypedValue.applyDimension(isDp ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP,
                value, metrics(context));
    }

    public static int applyDimension(Context context, int unit, float value) {
        return round(TypedValue.applyDimension(unit, value, metrics(context)));
    }

    /**
     * The corner radius in px for a radius given in dp.
     */
    public static float getCornerRadius(Context context, int radiusDp) {
        return radiusDp * metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setCanvasDensity(Canvas canvas, int density) {
        if (canvas != null) {
            canvas.setDensity(density);
        }
    }

    public static boolean isNightModeEnabled() {
        Context app = ApplicationUtils.getApplication();
        Configuration configuration = app != null ? app.getResources().getConfiguration()
                : Resources.getSystem().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A phone shows the alarm dialogs centred, not docked to the bottom edge.
     */
    public static boolean isBottomWindow() {
        return false;
    }

    public static boolean useBottomDialog() {
        return false;
    }

    /**
     * The note text an alarm shows: the content with surrounding blank space removed.
     */
    public static CharSequence getDisplayContent(Context context, String content) {
        return content == null ? "" : content.trim();
    }

    /**
     * True when the content is only digits, letters and punctuation without spaces, as a password
     * or code is written.
     */
    public static boolean isSpecialContent(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        for (int i = 0; i < content.length(); i++) {
            if (Character.isWhitespace(content.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats a stored alarm date (milliseconds as text, or a yyyy-MM-dd date) for display in the
     * user's date format; text that is neither is returned as it is.
     */
    public static String formatDate(Context context, String date) {
        Date parsed = parse(date, "yyyy-MM-dd");
        return parsed == null ? (date == null ? "" : date) : DateFormat.getDateFormat(context).format(parsed);
    }

    /**
     * Formats a stored alarm time (milliseconds as text, or an HH:mm time) in the user's 12/24 hour
     * format; text that is neither is returned as it is.
     */
    public static String formatTime(Context context, String time) {
        Date parsed = parse(time, "HH:mm");
        return parsed == null ? (time == null ? "" : time) : DateFormat.getTimeFormat(context).format(parsed);
    }

    private static Date parse(String value, String pattern) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (TextUtils.isDigitsOnly(value)) {
            return new Date(Long.parseLong(value));
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static void resetEditState(Context context) {
        isEditing = false;
        passwordVerified = false;
    }

    public static void notifyEditFinished(Context context) {
        isEditing = false;
        LogUtils2.d(TAG, "notifyEditFinished");
    }

    public static void notifyEditWidgetStarted(Context context) {
        isEditing = true;
        LogUtils2.d(TAG, "notifyEditWidgetStarted");
    }

    public static void notifyNoteOpened(Context context) {
        isEditing = true;
        LogUtils2.d(TAG, "notifyNoteOpened");
    }

    public static void notifyNoteUnlocked(Context context) {
        needPassword = false;
        LogUtils2.d(TAG, "notifyNoteUnlocked");
    }
}
