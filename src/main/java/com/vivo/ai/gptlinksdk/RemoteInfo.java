/*
 * Holds one binding to a remote service and hands calls to it. call copies the parameters, adds
 * the function id, and goes through bind, which reuses the cached service while its binder lives
 * and otherwise unbinds any old connection and binds again, waiting for onServiceConnected.
 * blockingCall waits in turn for the first result. mService is shared between the connection
 * callbacks and callers; mConnection changes only under the object's lock.
 */
package com.vivo.ai.gptlinksdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A remote GPT link service, addressed as "vivoIGptLinkService://package/serviceClass". The first
 * call binds the service (waiting up to the block time for the connection); calls then go to
 * its IGptLinkService binder.
 */
public class RemoteInfo {
    private static final String TAG = "RemoteInfo";
    private static final String SCHEME = "vivoIGptLinkService://";
    /**
     * Used twice on a blockingCall: up to 3000 ms to bind, then up to 3000 ms for the result, so a
     * caller can wait about 6000 ms.
     */
    private static final long BLOCK_MILLIS = 3 * 1000;

    private final Context mContext;
    private final String mAddr;
    private volatile IGptLinkService mService;
    private ServiceConnection mConnection;

    public RemoteInfo(Context context, String addr) {
        mContext = context;
        mAddr = addr;
    }

    public IGptLinkRequest call(String funcId, String name, Bundle params, IGptLinkCallback callback)
            throws RemoteException {
        // The copy leaves the caller's Bundle untouched; null parameters give an empty Bundle that
        // still carries the function id.
        Bundle extra = params == null ? new Bundle() : new Bundle(params);
        extra.putString(Const.KEY_FUNCID, funcId);
        return bind().call(funcId, name, extra, callback);
    }

    public Bundle blockingCall(String funcId, String name, Bundle params) throws RemoteException {
        // The first onResult opens the latch and its data (null if none was sent) is returned,
        // whether or not isComplete is set.
        final Bundle[] result = new Bundle[1];
        final CountDownLatch latch = new CountDownLatch(1);
        call(funcId, name, params, new IGptLinkCallback.Stub() {
            @Override
            public void onResult(IGptLinkRequest req, boolean isComplete, Bundle data) {
                result[0] = data;
                latch.countDown();
            }

            @Override
            public void destroy() {
            }
        });
        try {
            if (!latch.await(BLOCK_MILLIS, TimeUnit.MILLISECONDS)) {
                // A timeout is reported as IllegalStateException, not RemoteException.
                throw new IllegalStateException("blockingCall timeout: " + mAddr);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return result[0];
    }

    /**
     * Locked like bind's block so an unbind cannot interleave with a rebind; unbindService throws
     * IllegalArgumentException for a connection no longer registered, which is only logged.
     */
    public synchronized void unbindService() {
        if (mConnection != null) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                LogUtils.w(TAG, "unbindService: " + e.getMessage());
            }
            mConnection = null;
        }
        mService = null;
    }

    private IGptLinkService bind() throws RemoteException {
        IGptLinkService service = mService;
        // A cached service whose binder has died is dropped and bound anew.
        if (service != null && service.asBinder().isBinderAlive()) {
            return service;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IGptLinkService.Stub.asInterface(binder);
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent();
        intent.setComponent(toComponent(mAddr));
        // The old connection is released before binding so this object holds at most one
        // connection.
        synchronized (this) {
            if (mConnection != null) {
                try {
                    mContext.unbindService(mConnection);
                } catch (IllegalArgumentException e) {
                    LogUtils.w(TAG, "unbindService: " + e.getMessage());
                }
                mConnection = null;
            }
            // The connection is stored only after the system accepts the bind.
            if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new RemoteException("cannot bind " + mAddr);
            }
            mConnection = connection;
        }
        try {
            // The await's own result is ignored; whether the bind worked is judged by mService
            // below, so a timeout and a missing connection give the same error.
            latch.await(BLOCK_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new RemoteException("interrupted binding " + mAddr);
        }
        if (mService == null) {
            throw new RemoteException("no connection to " + mAddr);
        }
        return mService;
    }

    private static ComponentName toComponent(String addr) {
        String path = addr.startsWith(SCHEME) ? addr.substring(SCHEME.length()) : addr;
        int slash = path.indexOf('/');
        return new ComponentName(path.substring(0, slash), path.substring(slash + 1));
    }
}
