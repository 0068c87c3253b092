/*
 * Listens for the status bar state broadcast and tells a single listener whether the bar is
 * expanded. Callers construct it with a listener, call register with a context and later
 * unregister with a context. A state of "expand" maps to true, and "closed", any other value or a
 * missing value map to false.
 */
package com.android.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReceiverRegistrar;

public class StatusBarStateChangedReceiver extends BroadcastReceiver {
    public static final String ACTION_STATUS_BAR_STATUS_CHANGED = "vivo.intent.action.STATUS_BAR_STATE_CHANGED";
    private static final String STATE_CLOSED = "closed";
    private static final String STATE_EXPAND = "expand";
    private static final String TAG = "StatusBarStateChangedReceiver";
    /**
     * May be null, in which case state changes are parsed but dropped.
     */
    private StateChangeListener2 listener;

    public interface StateChangeListener2 {
        void onChange(boolean isExpand);
    }

    public StatusBarStateChangedReceiver(StateChangeListener2 listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        // A null context makes both register and unregister do nothing.
        if (context != null) {
            LogUtils2.debug(TAG, "register");
            ReceiverRegistrar.registerReceiver(context, this, new IntentFilter(ACTION_STATUS_BAR_STATUS_CHANGED), true);
        }
    }

    public void unregister(Context context) {
        if (context != null) {
            LogUtils2.debug(TAG, "unRegister");
            // Pair this with an earlier register. Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isExpand;
        if (intent == null) {
            return;
        }
        LogUtils2.debug(TAG, "onReceive..." + intent.getAction());
        if (ACTION_STATUS_BAR_STATUS_CHANGED.equals(intent.getAction())) {
            // A missing extra becomes an empty string, which matches neither state and falls to
            // the error branch as false.
            String state = BundleUtils.getString(intent, "state", "");
            if (STATE_EXPAND.equals(state)) {
                isExpand = true;
            } else if (STATE_CLOSED.equals(state)) {
                isExpand = false;
            } else {
                LogUtils2.error(TAG, "state not match, isExpand=false");
                isExpand = false;
            }
            // The field is read once into a local, so the null check and the call use the same
            // listener.
            StateChangeListener2 currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onChange(isExpand);
            }
        }
    }
}
