/*
 * Turns the system close-system-dialogs broadcast into callbacks for the home key and the
 * recent-apps button. setListener creates the receiver, and startListening then registers it with
 * the stored Context, so startListening before setListener does nothing. The registered flag makes
 * repeated start or stop calls no-ops, and stopListening unregisters only after a registration.
 */
package com.android.notes.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.notes.utils.NoteLog;

public class HomeKeyListener {
    private Context context;
    private Callback2 listener;
    private HomeReceiver receiver;
    private IntentFilter filter;
    private boolean registered = false;

    public HomeKeyListener(Context context) {
        this.context = context;
    }

    private void registerReceiver() {
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
        receiver = new HomeReceiver();
    }

    public void startListening() {
        if (receiver != null && !registered) {
            registerReceiver();
            registered = true;
        }
    }

    public void stopListening() {
        if (registered) {
            unregisterReceiver();
            registered = false;
        }
    }

    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String reason;
            final String action = intent.getAction();
            NoteLog.debug("HomeListener", "onReceive" + action);
            // Only the "reason" extras "homekey" and "recentapps" trigger a callback; any other
            // reason, a missing reason or an unset listener is ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                reason = intent.getStringExtra("reason");
                if (reason != null && listener != null) {
                    if (reason.equals("homekey")) {
                        listener.onHomeKey();
                    } else if (reason.equals("recentapps")) {
                        listener.onRecentApps();
                    }
                }
            }
        }
    }

    /**
     * Callback for the home key and recent apps events.
     */
    public interface Callback2 {
        void onHomeKey();

        void onRecentApps();
    }
}
