/*
 * Forwards scan events across processes over Binder: a found device with its info string, and a
 * lost device by id. The receiver subclasses Stub and implements onFound and onLost, and
 * onTransact decodes each incoming transaction into one of them. Proxy encodes the same arguments
 * in the same order and blocks on transact until the remote side has handled them. asInterface
 * hands back the local Stub for a binder from this process and a Proxy for a remote one.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Devices a scan finds (info JSON) and loses.
 */
public interface IScanCallback extends IInterface {
    void onFound(String deviceId, String info) throws RemoteException;

    void onLost(String deviceId) throws RemoteException;

    abstract class Stub extends Binder implements IScanCallback {
        /**
         * The token checked by enforceInterface in each onTransact case must equal the one Proxy
         * writes, or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.vivo.connbase.IScanCallback";
        /**
         * onFound and onLost are told apart only by these codes, which must match between Proxy
         * and Stub.
         */
        static final int TRANSACTION_onFound_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onLost_1 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the Stub itself when the binder belongs to this process, so calls skip the
            // Parcel round trip.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IScanCallback) {
                return (IScanCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Lets the framework read back this binder's interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onFound_0: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    // Read after the device id, in the same order Proxy.onFound writes them.
                    String _info = data.readString();
                    onFound(_deviceId, _info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLost_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    // onLost takes the device id alone, with no info string.
                    onLost(_deviceId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScanCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFound(String deviceId, String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(info);
                    // Flags 0: a blocking two-way call that returns after the remote onFound
                    // finishes.
                    mRemote.transact(Stub.TRANSACTION_onFound_0, data, reply, 0);
                    // Turns an exception the remote side recorded into one thrown here.
                    reply.readException();
                } finally {
                    // Parcels are returned to the pool in finally, whether or not transact
                    // succeeded.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLost(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    // Sends only the device id, matching the single readString in the onLost case.
                    mRemote.transact(Stub.TRANSACTION_onLost_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
