/*
 * Binder plumbing for a single call, notifyStartRestore, which carries the caller's TransCallback
 * binder. Stub is the receiving side that an app subclasses, and Proxy is the sending side that
 * packs the call into a Parcel. Both sides must agree on DESCRIPTOR and on the transaction code.
 */
package com.garvario.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the migration app calls to start a restore into this app.
 */
public interface ITransService extends IInterface {

    void notifyStartRestore(TransCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITransService {
        private static final String DESCRIPTOR = "com.garvario.sdk.ITransService";
        /**
         * Both sides use this code for notifyStartRestore; if it changes on one side only, the
         * other side's call falls to the default case.
         */
        static final int TRANSACTION_notifyStartRestore = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the binder is the Stub itself, so it is returned directly and
            // calls skip parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransService) {
                return (ITransService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyStartRestore:
                    // Throws SecurityException when the parcel's interface token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the sender gives a null callback here.
                    notifyStartRestore(TransCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITransService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyStartRestore(TransCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call: it waits until the receiver's onTransact
                    // has returned.
                    remote.transact(TRANSACTION_notifyStartRestore, data, reply, 0);
                    // Rethrows any exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
