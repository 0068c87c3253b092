package com.vivo.cowork.vdfskill;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.vivo.cowork.callback.VdfsKillListener;

/**
 * Stand-in for the distributed-device service's registry of the apps' self-kill listeners. Its Stub is a local binder: asInterface
 * hands back the object behind a binder of this process (the service app is not on this device,
 * so there is no cross-process proxy).
 */
public interface VdfsKillManager extends IInterface {
    int registerVdfsKillListener(VdfsKillListener listener) throws RemoteException;

    int unregisterVdfsKillListener(VdfsKillListener listener) throws RemoteException;

    abstract class Stub extends Binder implements VdfsKillManager {
        private static final String DESCRIPTOR = "com.vivo.cowork.vdfskill.VdfsKillManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VdfsKillManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VdfsKillManager ? (VdfsKillManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
