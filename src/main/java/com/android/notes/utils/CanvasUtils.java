package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

import java.lang.reflect.Method;

/**
 * Drawing and page helpers of the settings, documents and doodle screens: the system's forced
 * night colouring of a canvas or a view (mode 0 keeps the drawn colours; the hook exists only on
 * systems that recolour apps, elsewhere nothing changes), the font scale steps, the pen colour of
 * the doodle view, and the page state the settings screens keep.
 */
public class CanvasUtils {
    private static final String TAG = "CanvasUtils";

    /** The system's font scale steps, smallest first. */
    public static final float[] fontScaleLevels = {0.85f, 1.0f, 1.15f, 1.3f, 1.5f, 1.8f, 2.0f};

    /** The colour the doodle view draws with. */
    public static int penColor = Color.BLACK;

    private static float sFontScale = 1.0f;
    private static boolean sNotesWindowStyle;
    private static boolean sInnerAccessibilityRoot;

    private static void invokeNightMode(Object target, int mode) {
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getMethod("setNightMode", int.class);
            method.invoke(target, mode);
        } catch (NoSuchMethodException e) {
            // The system does not recolour apps.
        } catch (Exception e) {
            LogUtils2.w(TAG, "setNightMode failed: " + e);
        }
    }

    public static void setDrawMode(Canvas canvas, int mode) {
        invokeNightMode(canvas, mode);
    }

    public static void setViewMode(View view, int mode) {
        invokeNightMode(view, mode);
    }

    public static void applyButtonStyle(View view, int mode) {
        invokeNightMode(view, mode);
    }

    /** Reads the font scale and the device facts again (after a configuration change). */
    public static void refreshConfig() {
        Context context = ApplicationUtils.getApplication();
        if (context != null) {
            sFontScale = context.getResources().getConfiguration().fontScale;
        }
    }

    public static void initDeviceInfo() {
        refreshConfig();
    }

    public static float getFontScale() {
        refreshConfig();
        return sFontScale;
    }

    /** Whether the list shows its first row from its top edge. */
    public static boolean isListAtTop(AbsListView listView, int firstVisibleItem) {
        if (listView == null || firstVisibleItem > 0) {
            return false;
        }
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getChildAt(0).getTop() >= listView.getListPaddingTop();
    }

    public static int getStatusBarHeight(Context context) {
        return AppUtils.getStatusBarHeight(context);
    }

    public static boolean isFastClick() {
        return FastClickUtils.isFastClick();
    }

    public static boolean isExportProject() {
        return DisplayUtils.isExportProject();
    }

    public static boolean isRtl() {
        return DeviceUtils.isRtl();
    }

    /** A settings page opened from a list slides in like a note screen. */
    public static void applyStartTransition(Activity activity) {
        NoteActivityUtils.applyTransition(activity);
    }

    /** The settings page is shown inside the notes home screen. */
    public static void applyNotesWindowStyle(Context context) {
        sNotesWindowStyle = true;
    }

    /** The settings page is shown in its own activity. */
    public static void applyDefaultWindowStyle(Context context) {
        sNotesWindowStyle = false;
    }

    /** The settings page was opened from inside the app (its source tag "2"). */
    public static void setInnerAccessibilityRoot(Context context) {
        sInnerAccessibilityRoot = true;
    }

    /** The settings page is the root of its task. */
    public static void setAccessibilityRoot(Context context) {
        sInnerAccessibilityRoot = false;
    }
}
