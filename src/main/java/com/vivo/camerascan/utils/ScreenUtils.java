/*
 * Caches the pixel sizes of the default display and of the display with id 4096, swapping them so
 * width is always the shorter side, and serves them to callers that choose by display id. The
 * cache fills lazily on the first getter that sees a zero value; when no display 4096 exists, its
 * values copy the default display's. It also toggles the cam_bright_mode global setting through a
 * debounced task on the HeavyWorker handler. Finally, it sets the keep-screen-on window flag and
 * reads the focused display id from a multidisplay system service through reflection.
 */
package com.vivo.camerascan.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.notes.utils.ApplicationHolder;
import com.android.notes.utils.NoteLog;

public class ScreenUtils {

    private static int screenWidth;

    private static int screenHeight;

    private static int screenDensity;

    private static int statusBarHeight;

    private static int navigationBarHeight;

    private static int captureDisplayId;

    //for external display
    private static int externalWidth;
    private static int externalHeight;
    private static int externalDensity;
    /**
     * A single shared task instance, so removing and reposting it in setCameraBrightnessMode drops
     * any pending request in favour of the latest one.
     */
    private static BrightnessModeRunnable brightnessTask = new BrightnessModeRunnable();

    public static int getHeight(int displayId) {
        // Id 4096 selects the external-display cache; any other id gets the default display.
        if (displayId == 4096) {
            return getExternalHeight();
        }
        return getHeight();
    }

    public static int getWidth(int displayId) {
        if (displayId == 4096) {
            return getExternalWidth();
        }
        return getWidth();
    }

    public static int getWidth() {
        // Zero marks an unfilled cache, and initScreenMetrics refills every size field for both
        // displays at once.
        if (screenWidth == 0) {
            initScreenMetrics();
        }
        return screenWidth;
    }

    public static int getHeight() {
        if (screenHeight == 0) {
            initScreenMetrics();
        }
        return screenHeight;
    }

    public static int getExternalWidth() {
        if (externalWidth == 0) {
            initScreenMetrics();
        }

        return externalWidth;
    }

    public static int getExternalHeight() {
        if (externalHeight == 0) {
            initScreenMetrics();
        }
        return externalHeight;
    }

    private static void initScreenMetrics() {
        // default display, always stored in portrait orientation
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ApplicationHolder
                .getAppContext(null).getSystemService(Context.WINDOW_SERVICE);
        // Real metrics cover the system bar areas too, giving the full panel size.
        wm.getDefaultDisplay().getRealMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // For example, landscape 2400x1080 is stored as width 1080 and height 2400.
        if (screenWidth > screenHeight) {
            int t = screenWidth;
            screenWidth = screenHeight;
            screenHeight = t;
        }
        screenDensity = dm.densityDpi;


        // try get external display meta
        DisplayMetrics externalMetrics = new DisplayMetrics();
        DisplayManager displayManager = (DisplayManager) ApplicationHolder
                .getAppContext(null).getSystemService(Context.DISPLAY_SERVICE);
        // getDisplay returns null when no display with this id is present, which leads to the
        // fallback below.
        Display externalDisplay = displayManager.getDisplay(4096);
        if (externalDisplay != null) {

            externalDisplay.getRealMetrics(externalMetrics);

            externalWidth = externalMetrics.widthPixels;
            externalHeight = externalMetrics.heightPixels;
            if (externalWidth > externalHeight) {
                int t = externalWidth;
                externalWidth = externalHeight;
                externalHeight = t;
            }
            externalDensity = externalMetrics.densityDpi;
        } else {
            //no external display, fall back to the default display metrics
            externalWidth = screenWidth;
            externalHeight = screenHeight;
            externalDensity = screenDensity;
        }
    }

    public static void setCameraBrightnessMode(ContentResolver cr, boolean enter) {
        Handler handler = HeavyWorker.getInstance().getHandler();
        // Removing the pending run means rapid calls within 100 ms end with only the last value
        // applied.
        handler.removeCallbacks(brightnessTask);
        brightnessTask.enabled = enter;
        handler.postDelayed(brightnessTask, 100);
    }

    private static class BrightnessModeRunnable implements Runnable {
        /**
         * Set on the caller's thread and read when the task runs on the handler thread, so the
         * value present at run time wins.
         */
        private boolean enabled = false;

        @Override
        public void run() {
            ContentResolver cr = ApplicationHolder
                    .getAppContext(null).getContentResolver();

            // A missing setting reads as 0, the same as off.
            int current = Settings.Global.getInt(cr, "cam_bright_mode", 0);
            int mode = enabled ? 1 : 0;
            NoteLog.debug("ScreenUtils", "[setCameraBrightnessMode]"
                    + "  current brightness mode: " + current + ", mode = " + mode +
                    ", enter: " + enabled);
            // Writes and notifies observers only when the mode actually changes; any failure while
            // writing is logged and swallowed.
            if (mode != current) {
                try {
                    Uri uri = Settings.Global.getUriFor("cam_bright_mode");
                    Settings.Global.putInt(cr, "cam_bright_mode", mode);
                    cr.notifyChange(uri, null);
                } catch (Throwable e) {
                    NoteLog.errorWithTrace("ScreenUtils", "Brightness run", e);
                }
            }
        }
    }


    public static void keepScreenOn(Activity context, boolean on) {
        if (on) {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static int getFocusedDisplayId(Context context) {
        // Stays 0 when the service is absent or the reflective call throws, so 0 is the fallback
        // result.
        int displayId = 0;
        try {
            Object multiDisplayManager = context.getSystemService("multidisplay");
            if (multiDisplayManager != null) {
                // Calls a parameterless getFocusedDisplayId on the service object and unboxes its
                // result to int.
                displayId = (int) ReflectUtils2.invokeMethod(multiDisplayManager, "getFocusedDisplayId", null);
            }
        } catch (Exception e) {
            NoteLog.debug("ScreenUtils", "getFocusedDisplayId Exception : " + e.getMessage());
        }
        NoteLog.debug("ScreenUtils", "Current displayId = " + displayId);
        return displayId;
    }
}
