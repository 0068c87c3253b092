/*
 * Delivers one boolean over Binder. Proxy.onResult writes the interface token and the flag into a
 * pooled Parcel and blocks on a synchronous transact. Stub.onTransact checks the token, reads the
 * flag back and dispatches to the subclass's onResult. asInterface hands back a same-process
 * implementation directly and wraps only foreign binders in a Proxy.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer of the connection-info check.
 */
public interface ICheckConnectInfoCallback extends IInterface {
    void onResult(boolean initiative) throws RemoteException;

    abstract class Stub extends Binder implements ICheckConnectInfoCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.ICheckConnectInfoCallback";
        /**
         * Equals FIRST_CALL_TRANSACTION (1) plus 0, i.e. 1; any code other than this and
         * INTERFACE_TRANSACTION falls through to Binder's default handling.
         */
        static final int TRANSACTION_onResult_0 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICheckConnectInfoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICheckConnectInfoCallback) {
                return (ICheckConnectInfoCallback) iin;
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
                case TRANSACTION_onResult_0: {
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors the Proxy's encoding: 1 becomes true and 0 false, and any other
                    // nonzero int is also read as true.
                    boolean _initiative = data.readInt() != 0;
                    onResult(_initiative);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICheckConnectInfoCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(boolean initiative) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(initiative ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onResult_0, data, reply, 0);
                    // Rethrows an exception the receiving side wrote into the reply; on success
                    // the reply holds only the no-exception header written in onTransact.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
