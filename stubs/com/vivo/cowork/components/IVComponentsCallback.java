package com.vivo.cowork.components;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the distributed-device service's callback of a remote component: the result data another device sent back. Its Stub is a local binder: asInterface
 * hands back the object behind a binder of this process (the service app is not on this device,
 * so there is no cross-process proxy).
 */
public interface IVComponentsCallback extends IInterface {
    void onResultData(ResultData resultData, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IVComponentsCallback {
        private static final String DESCRIPTOR = "com.vivo.cowork.components.IVComponentsCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVComponentsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVComponentsCallback ? (IVComponentsCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
