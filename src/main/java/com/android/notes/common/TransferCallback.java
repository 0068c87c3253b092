/*
 * Defines a two-method Binder callback together with the Stub and Proxy classes that carry its
 * calls between processes. A caller holding an IBinder passes it to asInterface. That returns the
 * local implementation directly when it lives in the same process, and otherwise wraps the binder
 * in a Proxy. The Proxy writes the interface token and then the arguments in a fixed order, then
 * sends the numbered transaction. The Stub's onTransact checks the token, reads the arguments back
 * in the same order and calls the implementation.
 */
package com.android.notes.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of {@link NoteTransferService#transferData}: the receiving space tells the
 * sender how one note file went (onSuccess with the key, type and result; onFail with a code).
 */
public interface TransferCallback extends IInterface {

    void onSuccess(String key, int type, String result) throws RemoteException;

    void onFail(int errorCode, String errorMsg, String extra) throws RemoteException;

    /**
     * The receiving side subclasses Stub, implements onSuccess and onFail, and hands asBinder() to
     * the sender.
     */
    abstract class Stub extends Binder implements TransferCallback {
        private static final String DESCRIPTOR = "com.android.notes.common.TransferCallback";
        /**
         * Both sides dispatch on these codes, so Stub and Proxy must use the same values for the
         * same method.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface find this
            // object when caller and callee share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static TransferCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process caller gets the Stub itself, so its calls are plain Java calls with
            // no parcels.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TransferCallback) {
                return (TransferCallback) local;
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
                    // Answers the framework's interface query with the descriptor string.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    // enforceInterface rejects a parcel whose leading token is not this descriptor
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads follow the Proxy's
                    // write order: string, int, string.
                    onSuccess(data.readString(), data.readInt(), data.readString());
                    // Tells the Proxy's readException that the call finished without an exception.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFail:
                    data.enforceInterface(DESCRIPTOR);
                    onFail(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes this interface does not define fall through to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements TransferCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(String key, int type, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(type);
                    data.writeString(result);
                    // Flags 0 make this a blocking call that returns once the receiver's onSuccess
                    // has run.
                    remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    // Rethrows here any exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    data.writeString(extra);
                    remote.transact(TRANSACTION_onFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
