package com.vivo.penengine.toolpicker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears a navigation gesture or the closing of system dialogs (the actions its registrant
 * filters for) and tells its callback, so a guidance dialog can step aside.
 */
public class NavigationGestureReceiver extends BroadcastReceiver {

    public interface NavigationGestureCallback {
        void onNavigationGesture();
    }

    private NavigationGestureCallback callback;

    public void setNavigationGestureCallback(NavigationGestureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onNavigationGesture();
        }
    }
}
