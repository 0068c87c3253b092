package com.vivo.responsivecore;

import android.content.Context;
import android.view.Display;

/**
 * The window information under the short names the app calls: a() the responsive state, b() the
 * device type, c() the display, f() the window width and g() whether a foldable is unfolded.
 */
public class a_2 extends DeviceInfo2 {

    public a_2(Context context) {
        super(context);
    }

    public int a() {
        return getResponsiveState();
    }

    public String b() {
        return getDeviceType();
    }

    public Display c() {
        return getDisplay();
    }

    public int f() {
        return getWindowWidth();
    }

    /** Only a foldable can be unfolded; the devices told apart here are phones and tablets. */
    public boolean g() {
        return false;
    }
}
