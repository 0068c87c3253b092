/*
 * Binder callback interface for delivering a JSON string with a serial, a Bundle with a serial, or
 * a ready signal to the side that passed it to NlpRequest. NlpResponseStub is implemented in the
 * receiving process; its constructor attaches it under DESCRIPTOR, so asInterface returns it
 * directly when caller and stub share a process and otherwise wraps the binder in
 * NlpResponseProxy. Every proxy call is one-way, so the sender never waits for the callback or
 * sees how it ended. onTransact reads each call's fields in the order the proxy wrote them.
 */
package com.vivo.aiservice.nlp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NlpResponse extends IInterface {
    static abstract class NlpResponseStub extends Binder implements NlpResponse {
        private static final String DESCRIPTOR = "com.vivo.aiservice.nlp.INLPResponseNew";
        /**
         * Transaction codes shared by proxy and stub; changing one side alone would route calls to
         * the wrong method.
         */
        static final int TRANSACTION_onJsonResult = 1;
        static final int TRANSACTION_onResult = 3;
        static final int TRANSACTION_onServiceReady = 2;

        private static class NlpResponseProxy implements NlpResponse {
            /**
             * Binder of the callback's owner; every proxy call is transacted on it.
             */
            private IBinder remote;

            NlpResponseProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onJsonResult(String output, int serial) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpResponseStub.DESCRIPTOR);
                    data.writeString(output);
                    data.writeInt(serial);
                    // One-way, so no reply parcel is obtained and the call returns without
                    // waiting.
                    this.remote.transact(TRANSACTION_onJsonResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onResult(Bundle bundle, int serial) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpResponseStub.DESCRIPTOR);
                    // Same 1 or 0 presence flag before the Bundle that onTransact reads back.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(serial);
                    this.remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpResponseStub.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onServiceReady, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public NlpResponseStub() {
            // Registering this object as the local implementation is what lets asInterface skip
            // the proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static NlpResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof NlpResponse)) {
                return new NlpResponseProxy(iBinder);
            }
            return (NlpResponse) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so passing it through a Parcel sends this object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For INTERFACE_TRANSACTION the descriptor is written back as the
            // answer.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // The nested checks dispatch codes 1, 2 and 3 and hand any other code to Binder's
                // default handling.
                if (code != TRANSACTION_onJsonResult) {
                    if (code != TRANSACTION_onServiceReady) {
                        if (code != TRANSACTION_onResult) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        data.enforceInterface(DESCRIPTOR);
                        // Left-to-right evaluation reads the flag, then the optional Bundle, then
                        // the serial, matching the proxy's write order.
                        onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null, data.readInt());
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    onServiceReady();
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                onJsonResult(data.readString(), data.readInt());
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }

    void onJsonResult(String output, int serial) throws RemoteException;

    void onResult(Bundle bundle, int serial) throws RemoteException;

    void onServiceReady() throws RemoteException;
}
