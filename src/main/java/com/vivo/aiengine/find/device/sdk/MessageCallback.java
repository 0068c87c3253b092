/*
 * Binder interface with one call, onComplete, that carries an optional Bundle from one process to
 * another. Stub is the receiving side, and asInterface hands back the local object when the binder
 * lives in this process and otherwise wraps it in Proxy. Proxy.onComplete writes a Parcel that
 * Stub.onTransact reads back in the same order.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reply channel of a request: the handler sends its result bundle through onComplete.
 */
public interface MessageCallback extends IInterface {
    void onComplete(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements MessageCallback {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.MessageCallback";
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MessageCallback) {
                return (MessageCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query, which arrives without an interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onComplete) {
                data.enforceInterface(DESCRIPTOR);
                // A leading int marks whether a Bundle follows: 0 means null, and any other value
                // means the Bundle was written after it.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onComplete(bundle);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MessageCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onComplete(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply: the call returns without waiting for the
                    // receiver, and nothing the receiver throws comes back here.
                    mRemote.transact(TRANSACTION_onComplete, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled Parcel goes back even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
