/*
 * Passes two strings, dd and a check result, from one process to another through Binder. The Proxy
 * writes the interface token, then dd, then checkResult, and performs a blocking transact. The
 * Stub checks the token, reads the two strings in that order and calls onSessionChecked on its
 * subclass. When the binder is local, asInterface returns the in-process object and skips the
 * Parcel round trip.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Session state (JSON) of one connection.
 */
public interface ICheckSessionCallback extends IInterface {
    /**
     * Either string may be null: writeString encodes null distinctly and readString returns it as
     * null, so a receiver can get null for either argument.
     */
    void onSessionChecked(String dd, String checkResult) throws RemoteException;

    abstract class Stub extends Binder implements ICheckSessionCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.ICheckSessionCallback";
        static final int TRANSACTION_onSessionChecked_0 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICheckSessionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICheckSessionCallback) {
                return (ICheckSessionCallback) iin;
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
                case TRANSACTION_onSessionChecked_0: {
                    data.enforceInterface(DESCRIPTOR);
                    String _dd = data.readString();
                    // Read second because the Proxy writes checkResult after dd; both are strings,
                    // so reordering either side would swap the two values without any error.
                    String _str = data.readString();
                    onSessionChecked(_dd, _str);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICheckSessionCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSessionChecked(String dd, String checkResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dd);
                    data.writeString(checkResult);
                    // transact with flags 0 is synchronous, so this returns only after the
                    // receiver's onSessionChecked has finished or thrown.
                    mRemote.transact(Stub.TRANSACTION_onSessionChecked_0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
