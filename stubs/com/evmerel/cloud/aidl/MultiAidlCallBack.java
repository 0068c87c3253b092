package com.evmerel.cloud.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the cloud SDK's multi-function result callback (an AIDL interface of the vendor
 * cloud app): the called side answers a request with one result bundle.
 */
public interface MultiAidlCallBack extends IInterface {

    void onResult(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements MultiAidlCallBack {
        private static final String DESCRIPTOR = "com.evmerel.cloud.aidl.MultiAidlCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
