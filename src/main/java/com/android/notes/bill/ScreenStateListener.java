/*
 * Forwards screen and keyguard broadcasts to a ScreenStateCallback. start stores the callback and
 * then registers the receiver for the keyguard-state action. stop unregisters it, so it must
 * follow a matching start.
 */
package com.android.notes.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class ScreenStateListener {
    private Context context;
    private ScreenStateReceiver receiver;
    private ScreenStateCallback listener;

    public ScreenStateListener(Context context) {
        this.context = context;
        receiver = new ScreenStateReceiver();
    }

    public void start(ScreenStateCallback screenStateCallback) {
        // The listener is set before registration, so onReceive always has a callback to call.
        listener = screenStateCallback;
        registerReceiver();
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        context.registerReceiver(receiver, filter);
    }

    public interface ScreenStateCallback{
        void onScreenOn();
        void onScreenOff();
        void onKeyguardShown();
    }

    private class ScreenStateReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if ("com.vivo.action.KEYGUARD_STATE_CHANGED".equals(action)) {
                final Bundle bundle = intent.getExtras();
                // Missing extras or a false "showing" value produce no callback; only a true value
                // reports the keyguard as shown.
                boolean krqg_statue = false;
                if (bundle != null) {
                    krqg_statue =bundle.getBoolean("showing", false);
                }
                if (krqg_statue) {
                    listener.onKeyguardShown();
                }
            }
        }
    }
}
