package com.vivo.cowork.pool;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the distributed-device service's pool of its managers' binders: queryBinder hands out the binder of the manager a code names (null for none). Its Stub is a local binder: asInterface
 * hands back the object behind a binder of this process (the service app is not on this device,
 * so there is no cross-process proxy).
 */
public interface IVDistributedBinderPool extends IInterface {
    IBinder queryBinder(int binderCode) throws RemoteException;

    abstract class Stub extends Binder implements IVDistributedBinderPool {
        private static final String DESCRIPTOR = "com.vivo.cowork.pool.IVDistributedBinderPool";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVDistributedBinderPool asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVDistributedBinderPool ? (IVDistributedBinderPool) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
