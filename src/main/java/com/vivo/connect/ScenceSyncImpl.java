package com.vivo.connect;

import android.content.Context;

/**
 * The scene-sync handle ConnectBase hands out; it is bound to the application context.
 */
public class ScenceSyncImpl implements ScenceSync {
    private final Context mContext;

    public ScenceSyncImpl(Context context) {
        mContext = context.getApplicationContext();
    }
}
