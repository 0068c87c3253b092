package com.vivo.aiengine.remote.nmt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AI service's offline-translation callback interface: the JSON result of a
 * request (by serial) and the service's readiness. The callback lives in this process.
 */
public interface INmtResponse extends IInterface {
    void onJsonResult(String result, int serial) throws RemoteException;

    void onServiceReady() throws RemoteException;

    abstract class Stub extends Binder implements INmtResponse {
        private static final String DESCRIPTOR = "com.vivo.aiengine.remote.nmt.INmtResponse";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
