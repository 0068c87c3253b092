package com.vivo.aiservice.nlp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback contract the service uses to send results back to the client. Every call in it is
 * one-way, so the sender never waits or sees remote exceptions.
 */
public interface NlpResponse extends IInterface {
    static abstract class NlpResponseStub extends Binder implements NlpResponse {
        /**
         * Must match the token the proxy writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.vivo.aiservice.nlp.INLPResponseNew";
        /**
         * These codes are part of the wire contract. Renumbering breaks any peer built with the
         * other numbering.
         */
        static final int TRANSACTION_onJsonResult = 1;
        static final int TRANSACTION_onResult = 3;
        static final int TRANSACTION_onServiceReady = 2;

        private static class NlpResponseProxy implements NlpResponse {
            private IBinder remote;

            NlpResponseProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onJsonResult(String str, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpResponseStub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onResult(Bundle bundle, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpResponseStub.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeInt(i);
                    this.remote.transact(3, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onServiceReady() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpResponseStub.DESCRIPTOR);
                    this.remote.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }

        /**
         * Registers this object under the descriptor, so asInterface in the same process returns
         * it directly instead of a proxy.
         */
        public NlpResponseStub() {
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
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION; the descriptor is written back as the
            // answer.
            if (i != 1598968902) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            return super.onTransact(i, parcel, parcel2, i2);
                        }
                        parcel.enforceInterface(DESCRIPTOR);
                        onResult(parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null, parcel.readInt());
                        return true;
                    }
                    parcel.enforceInterface(DESCRIPTOR);
                    onServiceReady();
                    return true;
                }
                parcel.enforceInterface(DESCRIPTOR);
                onJsonResult(parcel.readString(), parcel.readInt());
                return true;
            }
            parcel2.writeString(DESCRIPTOR);
            return true;
        }
    }

    void onJsonResult(String str, int i) throws RemoteException;

    void onResult(Bundle bundle, int i) throws RemoteException;

    void onServiceReady() throws RemoteException;
}
