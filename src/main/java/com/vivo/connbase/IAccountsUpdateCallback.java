/*
 * Binder interface for one call, which delivers a list of account strings and a login flag. Stub's
 * asInterface returns the local implementation when both ends share a process, and a Proxy
 * otherwise. Proxy marshals the list and then the flag and transacts. onTransact unmarshals them
 * in that same order and calls onAccountsUpdated.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Accounts signed in on this device, pushed by the connection service when they change.
 */
public interface IAccountsUpdateCallback extends IInterface {
    void onAccountsUpdated(List<String> account, boolean isLogin) throws RemoteException;

    abstract class Stub extends Binder implements IAccountsUpdateCallback {
        /**
         * The token the proxy writes and enforceInterface checks, so both sides must use this
         * exact string.
         */
        private static final String DESCRIPTOR = "com.vivo.connbase.IAccountsUpdateCallback";
        static final int TRANSACTION_onAccountsUpdated_0 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountsUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAccountsUpdateCallback) {
                return (IAccountsUpdateCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAccountsUpdated_0: {
                    // Throws instead of reading fields when the parcel's token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors writeStringList on the proxy side, so a list sent as null arrives as
                    // null.
                    List<String> _account = data.createStringArrayList();
                    // The boolean travels as an int. The proxy writes 1 or 0, and any nonzero
                    // value reads as true.
                    boolean _isLogin = data.readInt() != 0;
                    onAccountsUpdated(_account, _isLogin);
                    // Must come before return, so the proxy's readException finds a no-exception
                    // status.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the remote binder and turns each call into one synchronous transaction, since
         * flags are 0.
         */
        private static class Proxy implements IAccountsUpdateCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAccountsUpdated(List<String> account, boolean isLogin) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(account);
                    // Written after the list, matching the order in which onTransact reads.
                    data.writeInt(isLogin ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onAccountsUpdated_0, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are released in finally, even when the transaction or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
