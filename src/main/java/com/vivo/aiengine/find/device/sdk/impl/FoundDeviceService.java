/*
 * Bound service whose onBind returns a new FoundDeviceStub and which keeps the stub's static
 * binder-alive flag in step with binding: true on bind, false on unbind or destroy, each change
 * also pushed to the registered listeners.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

public class FoundDeviceService extends Service {
    public static final String TAG = "FoundDeviceService";

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "onBind");
        FoundDeviceStub.setIsBinderAlive(true);
        return new FoundDeviceStub();
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        FoundDeviceStub.setIsBinderAlive(false);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "onUnBind");
        FoundDeviceStub.setIsBinderAlive(false);
        return super.onUnbind(intent);
    }
}
