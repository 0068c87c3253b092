/*
 * Reads the window once, at construction, from the context's resources and window manager, and
 * keeps it in final fields: pixel size, dp width, orientation, a device type taken from the
 * smallest width, and the responsive state bit. Nothing updates afterwards, so a configuration
 * change needs a new instance. equals and hashCode compare the window size, state and type, so two
 * readings of an unchanged window are equal.
 */
package com.vivo.responsivecore;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * The window a screen lays out in: its size, orientation, the kind of device and the responsive
 * state, a bit per width class (1, 2, 4, 8 in portrait and 16, 32, 64, 128 in landscape, for
 * windows under 600dp, under 840dp, under 1200dp and wider).
 */
public class DeviceInfo2 {

    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_TABLET = "tablet";

    private final Display display;
    private final int windowWidth;
    private final int windowHeight;
    private final int widthDp;
    private final int orientation;
    private final int responsiveState;
    private final String deviceType;

    public DeviceInfo2(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the display stays null, and getDisplay returns null.
        display = wm != null ? wm.getDefaultDisplay() : null;
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;
        widthDp = config.screenWidthDp;
        orientation = config.orientation;
        // The smallest width does not change on rotation, so a phone stays a phone in landscape.
        deviceType = config.smallestScreenWidthDp >= 600 ? TYPE_TABLET : TYPE_PHONE;
        int widthClass;
        // For example, a 700dp window is under 840 and gets class 2.
        if (widthDp < 600) {
            widthClass = 1;
        } else if (widthDp < 840) {
            widthClass = 2;
        } else if (widthDp < 1200) {
            widthClass = 4;
        } else {
            widthClass = 8;
        }
        // The shift moves the portrait bits 1 to 8 up to 16 to 128, so the 700dp window in
        // landscape has state 32.
        responsiveState = orientation == Configuration.ORIENTATION_LANDSCAPE ? widthClass << 4 : widthClass;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getResponsiveState() {
        return responsiveState;
    }

    /** Window width in pixels. */
    public int getWindowWidth() {
        return windowWidth;
    }

    /** Window width in dp. */
    public int getWidth() {
        return widthDp;
    }

    public Display getDisplay() {
        return display;
    }

    @Override
    public boolean equals(Object o) {
        // Also false for null; the display and dp width are not compared.
        if (!(o instanceof DeviceInfo2)) {
            return false;
        }
        DeviceInfo2 other = (DeviceInfo2) o;
        return windowWidth == other.windowWidth && windowHeight == other.windowHeight
                && orientation == other.orientation && responsiveState == other.responsiveState
                && deviceType.equals(other.deviceType);
    }

    @Override
    public int hashCode() {
        // Orientation is left out of the hash; equal objects still hash alike, since equals checks
        // everything hashed here.
        return ((windowWidth * 31 + windowHeight) * 31 + responsiveState) * 31 + deviceType.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceInfo2{type=" + deviceType + ", state=" + responsiveState + ", orientation=" + orientation
                + ", window=" + windowWidth + "x" + windowHeight + "}";
    }
}
