package com.evmerel.cloud.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the cloud service's sync-progress callback interface (an AIDL interface of the
 * vendor cloud app): the app implements Stub and the service reports start, progress, success
 * and failure of a sync.
 */
public interface ISyncCallback extends IInterface {

    void onStart() throws RemoteException;

    void onSuccess() throws RemoteException;

    void onFail(int errorCode, String msg) throws RemoteException;

    void onProgress(int percent) throws RemoteException;

    abstract class Stub extends Binder implements ISyncCallback {
        private static final String DESCRIPTOR = "com.evmerel.cloud.aidl.ISyncCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
