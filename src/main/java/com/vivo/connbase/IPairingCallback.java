/*
 * Carries one pairing-result string from one process to another over Binder. The callback owner
 * subclasses Stub and implements onPairingResult, and Stub.onTransact unpacks each incoming call
 * into that method. Proxy is the sending side: it writes the interface token and the string into a
 * Parcel and transacts to the remote stub. asInterface chooses between them, so a caller in the
 * stub's own process gets the object itself and skips parceling.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result (JSON) of pairing, switching the pairing and unpairing.
 */
public interface IPairingCallback extends IInterface {
    void onPairingResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements IPairingCallback {
        /**
         * Proxy writes this token first and onTransact checks it with enforceInterface, so both
         * sides must hold the same string or the call is refused.
         */
        private static final String DESCRIPTOR = "com.vivo.connbase.IPairingCallback";
        static final int TRANSACTION_onPairingResult_0 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPairingCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface only when obj
            // lives in this process; otherwise it gives null and the binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPairingCallback) {
                return (IPairingCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query, so a remote holder of this binder can
            // learn which interface it serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onPairingResult_0: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = data.readString();
                    onPairingResult(_result);
                    // Writes the success header that the proxy's readException consumes before it
                    // returns.
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled here fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPairingCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPairingResult(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    // Flags 0 make this a two-way call that blocks until the remote
                    // onPairingResult has returned.
                    mRemote.transact(Stub.TRANSACTION_onPairingResult_0, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the shared pool even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
