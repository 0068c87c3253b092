/*
 * Registers a broadcast receiver with an explicit exported or not-exported flag, as Android 13 and
 * later require. A null argument or a failed registration returns null instead of throwing.
 */
package com.android.notes.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers broadcast receivers with the export flag Android 13 and later require.
 */
public class ReceiverRegistrar {
    private static final String TAG = "ReceiverRegistrar";

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (context == null || receiver == null || filter == null) {
            return null;
        }
        try {
            // The returned Intent is the current sticky broadcast matching the filter, so null can
            // also just mean there is none.
            return context.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "register failed", e);
            return null;
        }
    }

    /**
     * Same as register, under the name some callers use.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        return register(context, receiver, filter, exported);
    }
}
