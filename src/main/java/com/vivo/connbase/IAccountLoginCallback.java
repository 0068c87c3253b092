/*
 * Binder interface for one call, which carries a login result code as an int. Stub is the
 * receiving side. Its asInterface returns the local object when both ends share a process, and
 * otherwise wraps the binder in Proxy. Proxy writes the interface token and the int into a parcel,
 * transacts, and rethrows any exception the receiver reported. onTransact checks the token, reads
 * the int in the same order and calls onAccountLogin.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of the account login prompt, from the connection service.
 */
public interface IAccountLoginCallback extends IInterface {
    void onAccountLogin(int result) throws RemoteException;

    abstract class Stub extends Binder implements IAccountLoginCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.IAccountLoginCallback";
        /**
         * Proxy and onTransact must use this same code, or the call falls through to the default
         * branch.
         */
        static final int TRANSACTION_onAccountLogin_0 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountLoginCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAccountLoginCallback) {
                return (IAccountLoginCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's descriptor query. Answering it tells a
            // remote side which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAccountLogin_0: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = data.readInt();
                    onAccountLogin(_result);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAccountLoginCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAccountLogin(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    mRemote.transact(Stub.TRANSACTION_onAccountLogin_0, data, reply, 0);
                    // Reads the status that writeNoException put there. An exception thrown on the
                    // receiving side is rethrown here.
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
