/*
 * Exposes a local bound service whose binding drives CoWorkClient's initialization. On bind it
 * posts the client's init runnable if the client is already initialized, or otherwise records that
 * a bind came first. On unbind it clears that record. The other lifecycle methods only log.
 */
package com.vivo.cowork.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Stub service for binding.
 */
public class StubService extends Service {

    private static final String TAG = "StubService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("v_dfs_sdk".concat(TAG), "onCreate!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("v_dfs_sdk".concat(TAG), "onStartCommand!");
        // Not restarted by the system after being killed unless a new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("v_dfs_sdk".concat(TAG), "onUnbind!");
        // Clears the early-bind flag, so a later init does not act on a bind that has ended.
        CoWorkClient.getInstance().setBindWhenInit(false);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("v_dfs_sdk".concat(TAG), "onRebind!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("v_dfs_sdk".concat(TAG), "onDestroy!");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("v_dfs_sdk".concat(TAG), "onBind!");
        if (CoWorkClient.getInstance().isInited()) {
            CoWorkClient.getInstance().postInitServiceRunnable();
        } else {
            CoWorkClient.getInstance().setBindWhenInit(true);
        }

        // A plain Binder with no interface; callers get nothing from it beyond the connection
        // itself.
        return new Binder();
    }
}
