/*
 * Carries three calls across processes through Binder. Stub unpacks incoming Parcels and calls the
 * implementation's methods, while Proxy packs the same arguments into Parcels and sends them to
 * the remote Binder. asInterface chooses between the two, so a caller in the service's own process
 * skips marshalling. Proxy and onTransact must agree on the transaction codes, the descriptor and
 * the exact order of written values; otherwise calls arrive garbled or are rejected.
 */
package com.android.notes.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Binder interface of the main space's note transfer service (RemoteNoteService): the second
 * space sends each note file as a descriptor with its key, extra, type (0 text, 1 image, else
 * other) and data version, and hears back through a {@link TransferCallback}.
 */
public interface NoteTransferService extends IInterface {

    /**
     * isParcelFile and the callback travel with each file; the proxy sends a null binder when the
     * callback is null.
     */
    void transferData(ParcelFileDescriptor fileDescriptor, String key, String extra, int type, int version,
            boolean isParcelFile, TransferCallback callback) throws RemoteException;

    void cancelAllTask() throws RemoteException;

    void reset() throws RemoteException;

    abstract class Stub extends Binder implements NoteTransferService {
        private static final String DESCRIPTOR = "com.android.notes.common.NoteTransferService";
        /**
         * The codes count up from FIRST_CALL_TRANSACTION, and both sides of the connection must
         * use the same numbering.
         */
        static final int TRANSACTION_transferData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancelAllTask = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process is returned as itself; any other
         * binder is wrapped in a Proxy.
         */
        public static NoteTransferService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NoteTransferService) {
                return (NoteTransferService) local;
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
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_transferData: {
                    // enforceInterface rejects a Parcel whose interface token is not this
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order Proxy.transferData writes: the presence flag and
                    // descriptor, then key, extra, type, version, isParcelFile as an int, and
                    // finally the callback binder.
                    ParcelFileDescriptor descriptor = data.readInt() != 0
                            ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    String key = data.readString();
                    String extra = data.readString();
                    int type = data.readInt();
                    int version = data.readInt();
                    boolean isParcelFile = data.readInt() != 0;
                    TransferCallback callback = TransferCallback.Stub.asInterface(data.readStrongBinder());
                    transferData(descriptor, key, extra, type, version, isParcelFile, callback);
                    // Written after a normal return, so readException on the proxy side finds no
                    // exception to throw.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAllTask:
                    data.enforceInterface(DESCRIPTOR);
                    cancelAllTask();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes this interface does not know go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements NoteTransferService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void transferData(ParcelFileDescriptor fileDescriptor, String key, String extra, int type,
                    int version, boolean isParcelFile, TransferCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A leading 1 or 0 tells onTransact whether a descriptor follows, so a null
                    // descriptor still parses.
                    if (fileDescriptor != null) {
                        data.writeInt(1);
                        fileDescriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(key);
                    data.writeString(extra);
                    data.writeInt(type);
                    data.writeInt(version);
                    data.writeInt(isParcelFile ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_transferData, data, reply, 0);
                    // readException rethrows on this side any exception the remote side reported
                    // in the reply.
                    reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, including when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAllTask() throws RemoteException {
                call(TRANSACTION_cancelAllTask);
            }

            @Override
            public void reset() throws RemoteException {
                call(TRANSACTION_reset);
            }

            /**
             * Shared by cancelAllTask and reset, which send only the interface token and differ
             * only in their code.
             */
            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
