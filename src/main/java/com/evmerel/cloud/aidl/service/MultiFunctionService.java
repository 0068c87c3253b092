/*
 * Runs a bound Android service whose binder sends each incoming request to the pending handler
 * list. It also watches the calling client's callback binder, and when that binder dies it sends
 * "serviceUnBind" to the client stub stored at registration. onBind sets up the death link, fills
 * the handlers through getHandlers and returns the binder. onUnbind and onDestroy undo the links,
 * and release then nulls the binder and the recipient, so the object is not used again after
 * onDestroy.
 */
package com.evmerel.cloud.aidl.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evmerel.cloud.aidl.MultiAidlCallBack;
import com.evmerel.cloud.aidl.MultiFunctionAidl;
import com.evmerel.cloud.aidl.MultiFunctionAidlUtil;
import com.evmerel.cloud.aidl.contract.FunctionProvider;
import com.evmerel.cloud.aidl.contract.MethodHandler;
import com.evmerel.cloud.aidl.util.BundleUtil;

import java.util.List;

import vivo.util.VLog;

public abstract class MultiFunctionService extends Service implements FunctionProvider {
    private static final String TAG = "MultiFunctionService";
    /**
     * A null callBack gets no answer, since there is nothing to reply through.
     */
    private IBinder binder = new MultiFunctionAidl.Stub() {
        @Override
        public void invoke(Bundle bundle, MultiAidlCallBack callBack) throws RemoteException {
            if (callBack == null) {
                VLog.d(TAG, "The client did not register a callback");
                return;
            }
            // Watches the callback's binder so that a dead client triggers deathRecipient.
            linkClient(callBack.asBinder());
            VLog.d(TAG, "methodName = " + bundle.getString("methodName"));
            List<MethodHandler> handlers = MultiFunctionAidlUtil.getInstance().getPendingCallbacks();
            // Only a null list sends an error result. An empty list leaves the call unanswered.
            if (handlers == null) {
                VLog.d(TAG, "The server side is not configured with the relevant functionality");
                callBack.onResult(BundleUtil.createErrorResult(-1, "The server side is not configured with the relevant functionality"));
                return;
            }
            for (MethodHandler handler : handlers) {
                handler.handle(bundle, callBack);
            }
        }
    };
    /**
     * Holds the one client binder being watched at a time. It is changed only inside the
     * synchronized linkClient and unlinkClient.
     */
    private IBinder clientBinder;
    /**
     * The same recipient is linked both to the service binder and to the client binder.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Sends "serviceUnBind" to the stub NoteAidlServiceProvider stored at registration,
            // whose ServiceUnBindHandler then clears it. No reply is needed, so onResult is empty.
            MultiFunctionAidl clientProvideService = MultiFunctionAidlUtil.getInstance().getMultiFunctionAidl();
            if (clientProvideService == null) {
                VLog.d(TAG, "binderDied clientProvideService is null");
                return;
            }
            Bundle params = BundleUtil.createRequest("serviceUnBind");
            try {
                clientProvideService.invoke(params, new MultiAidlCallBack.Stub() {
                    @Override
                    public void onResult(Bundle result) throws RemoteException {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                VLog.d(TAG, "serviceUnBind exception ", e);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Exceptions are only printed, so binding still returns the binder.
            binder.linkToDeath(deathRecipient, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills the pending handler list before the first invoke. The returned list is not needed
        // here.
        getHandlers();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        VLog.d(TAG, "onUnbind");
        unlinkDeath();
        return super.onUnbind(intent);
    }

    private void unlinkDeath() {
        if (binder != null) {
            VLog.d(TAG, "unLinkToDeath");
            binder.unlinkToDeath(deathRecipient, 0);
        }
        unlinkClient();
    }

    /**
     * For example, a first call with binder A links A, a repeat call with A returns at once, and a
     * call with B unlinks A and then links B. linkToDeath throws RemoteException if the client has
     * already died, and that exception passes up to invoke.
     */
    private synchronized void linkClient(IBinder client) throws RemoteException {
        if (client == null || client == clientBinder || deathRecipient == null) {
            return;
        }
        if (clientBinder != null) {
            clientBinder.unlinkToDeath(deathRecipient, 0);
        }
        client.linkToDeath(deathRecipient, 0);
        clientBinder = client;
    }

    /**
     * clientBinder is null afterwards in every case.
     */
    private synchronized void unlinkClient() {
        if (clientBinder != null && deathRecipient != null) {
            clientBinder.unlinkToDeath(deathRecipient, 0);
        }
        clientBinder = null;
    }

    @Override
    public void onDestroy() {
        VLog.d(TAG, "onDestroy");
        release();
        MultiFunctionAidlUtil.getInstance().clearMultiFunctionAidl();
        super.onDestroy();
    }

    public void release() {
        VLog.d(TAG, "release");
        unlinkDeath();
        // After this, linkClient returns early because deathRecipient is null, and unlinkDeath
        // skips the binder because it is null.
        deathRecipient = null;
        binder = null;
    }
}
