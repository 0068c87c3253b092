package com.evmerel.cloud.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the cloud SDK's multi-function interface (an AIDL interface of the vendor cloud
 * app): a request bundle names its method ("methodName"), the answer comes back through the
 * callback. asInterface hands back only an implementation living in this process.
 */
public interface MultiFunctionAidl extends IInterface {

    void invoke(Bundle request, MultiAidlCallBack callBack) throws RemoteException;

    abstract class Stub extends Binder implements MultiFunctionAidl {
        private static final String DESCRIPTOR = "com.evmerel.cloud.aidl.MultiFunctionAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MultiFunctionAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MultiFunctionAidl ? (MultiFunctionAidl) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
