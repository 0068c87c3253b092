/*
 * Binds one app's copilot client service and sends the call that asked for it once the connection
 * arrives; later calls go through the cached binder with this app's package name. unInitialize
 * unbinds and clears the binder, and isServiceConnected follows the connection's state.
 */
package com.vivo.ai.gptlinksdk.client.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.IGptLinkRequest;
import com.vivo.ai.gptlinksdk.IGptLinkService;

/**
 * The connection to one app's copilot client service. initialize binds it; the call that asked
 * for the connection is sent as soon as it is up.
 */
public class ClientServiceManager {
    private static final String TAG = "ClientServiceManager";

    /**
     * Set on connect, cleared on disconnect and by unInitialize.
     */
    public volatile boolean isServiceConnected;

    private Context mContext;
    private IGptLinkService mService;
    private ServiceConnection mConnection;

    public boolean initialize(Context context, String pkgName, String servicePath, final String funcId,
                              final Bundle bundle, final IGptLinkCallback callback) {
        mContext = context;
        // A second initialize drops the previous binding before making a new one.
        if (mConnection != null) {
            unInitialize();
        }
        mConnection = new ServiceConnection() {
            // Kept per connection, so each initialize sends its call once; a later reconnect of
            // the same connection does not send it again.
            private boolean firstCallSent;

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IGptLinkService.Stub.asInterface(binder);
                isServiceConnected = true;
                if (firstCallSent) {
                    return;
                }
                firstCallSent = true;
                try {
                    // A failure here is only logged; initialize has already returned by then.
                    call(funcId, bundle, callback);
                } catch (RemoteException e) {
                    Log.i(TAG, "first call failed: " + e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                isServiceConnected = false;
                mService = null;
            }
        };
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, servicePath));
        // Tells the service which package is binding.
        intent.putExtra("come_from", context.getPackageName());
        // The result only says whether the bind was accepted; the first call happens later in
        // onServiceConnected.
        return context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public IGptLinkRequest call(String funcId, Bundle bundle, IGptLinkCallback callback) throws RemoteException {
        IGptLinkService service = mService;
        if (service == null) {
            // Calling before the connection is up throws instead of waiting.
            throw new RemoteException("client service not connected");
        }
        return service.call(mContext.getPackageName(), funcId, bundle, callback);
    }

    public boolean unInitialize() {
        // False when nothing is bound; true after the binding is released.
        if (mConnection == null) {
            return false;
        }
        try {
            mContext.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "unbind: " + e);
        }
        mConnection = null;
        mService = null;
        isServiceConnected = false;
        return true;
    }
}
