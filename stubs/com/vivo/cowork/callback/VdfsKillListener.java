package com.vivo.cowork.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the distributed-device service's listener asked before the service stops an app's link (0 lets it go on). Its Stub is a local binder: asInterface
 * hands back the object behind a binder of this process (the service app is not on this device,
 * so there is no cross-process proxy).
 */
public interface VdfsKillListener extends IInterface {
    int onVdfsKill(int businessId) throws RemoteException;

    void onVdfsKillImmediately() throws RemoteException;

    abstract class Stub extends Binder implements VdfsKillListener {
        private static final String DESCRIPTOR = "com.vivo.cowork.callback.VdfsKillListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VdfsKillListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VdfsKillListener ? (VdfsKillListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
