/*
 * Handles the client side of the bind. On connection it wraps the IBinder as a MultiFunctionAidl
 * and at once sends "registerClientCallBack", carrying the client's own stub, so the service can
 * call the client later. The reply is reported through the ClientCallback from getSyncController,
 * and success also sets bindSuccess. onServiceConnected must assign remoteService before
 * registerCallback runs. A disconnect clears the stored client stub.
 */
package com.evmerel.cloud.aidl.client;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evmerel.cloud.aidl.MultiAidlCallBack;
import com.evmerel.cloud.aidl.MultiFunctionAidl;
import com.evmerel.cloud.aidl.MultiFunctionAidlUtil;
import com.evmerel.cloud.aidl.contract.ClientCallback;
import com.evmerel.cloud.aidl.util.BundleUtil;

import vivo.util.VLog;

public class ClientServiceConnection implements ServiceConnection {
    private static final String TAG = "ClientServiceConnection";
    /**
     * Set only in onServiceConnected and not reset on disconnect.
     */
    private MultiFunctionAidl remoteService;

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // asInterface returns the local object when the service runs in the same process, and a
        // proxy otherwise.
        remoteService = MultiFunctionAidl.Stub.asInterface(iBinder);

        VLog.d(TAG, "the client connected to the server successfully");
        registerCallback();
    }

    @SuppressLint("NewApi")
    private void registerCallback() {
        if (null == remoteService) {
            VLog.w(TAG, "mServiceConnection is null");
            return;
        }
        try {
            Bundle params = BundleUtil.createRequest("registerClientCallBack");
            // The cast needs the held object to be a Binder, such as a MultiFunctionAidl.Stub like
            // ClientProvideService. Otherwise the ClassCastException lands in the catch below.
            MultiFunctionAidl clientProvideService = MultiFunctionAidlUtil.getInstance().getMultiFunctionAidl();
            params.putBinder("paramsClientCallBack", (IBinder) clientProvideService);
            VLog.d(TAG, "registerClientCallBack clientProvideService");
            // On the service side, NoteAidlServiceProvider stores the passed binder and replies
            // with createSuccessResult.
            remoteService.invoke(params, new MultiAidlCallBack.Stub() {
                @Override
                public void onResult(Bundle result) throws RemoteException {
                    VLog.d(TAG, "Customer single register callback");
                    ClientCallback callback = MultiFunctionAidlUtil.getInstance().getSyncController();
                    // With no controller set the reply is dropped, and bindSuccess is left
                    // unchanged.
                    if (callback == null) {
                        VLog.d(TAG, "No binding service success callback is set for client order");
                        return;
                    }

                    // Success means resultStatus is true. A null result counts as failure and
                    // reports code 0 and an empty message, through BundleUtil's defaults.
                    if (BundleUtil.isResultSuccess(result)) {
                        MultiFunctionAidlUtil.getInstance().setBindSuccess(true);
                        callback.onSuccess("registerClientCallBack success");
                    } else {
                        callback.onError(BundleUtil.getResultCode(result), BundleUtil.getResultMessage(result));
                    }
                }
            });

        } catch (Exception e) {
            // Any failure here, such as a RemoteException from invoke or a failed cast, is
            // reported as code -1 when a controller is set.
            e.printStackTrace();
            ClientCallback callback = MultiFunctionAidlUtil.getInstance().getSyncController();
            if (callback == null) {
                VLog.d(TAG, "registerClientCallBack exception ", e);
                return;
            }
            callback.onError(-1, "registerClientCallBack exception ");

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        VLog.d(TAG, "onServiceDisconnected");
        MultiFunctionAidlUtil.getInstance().clearMultiFunctionAidl();
    }
}
