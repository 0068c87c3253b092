package com.vivo.responsivecore;

import android.content.Context;

/**
 * The responsive manager under the short names the app calls: l() the instance, f() the window
 * information of a context.
 */
public class b_2 extends ResponsiveManager {

    public static b_2 l() {
        return (b_2) getInstance();
    }

    /**
     * Starts the manager. The window information is worked out per call, so there is nothing to
     * start.
     */
    public void q() {
    }

    public a_2 f(Context context) {
        return (a_2) getDeviceInfo(context);
    }
}
