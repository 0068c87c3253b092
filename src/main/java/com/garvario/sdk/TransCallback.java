/*
 * Binder plumbing for the five callback calls, built like ITransService: Stub receives and Proxy
 * sends. The restoring app holds a Proxy to the migration app's callback and calls it. Each call
 * goes out through Proxy, over the binder, and into Stub.onTransact, which unpacks the arguments
 * and calls the subclass's method. Each Proxy method and its onTransact case must write and read
 * the same values in the same order.
 */
package com.garvario.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback of the migration app during a restore: it hands over the file list (in pages,
 * until an empty one), writes a file into a pipe on request, and hears the start, verify and
 * finish results.
 */
public interface TransCallback extends IInterface {

    void onStartResult(Result result) throws RemoteException;

    List<FileInfo> getFiles() throws RemoteException;

    void requestRead(String path, ParcelFileDescriptor descriptor) throws RemoteException;

    void onVerifyResult(int successCount, int failCount) throws RemoteException;

    void onFinishRestore(Result result) throws RemoteException;

    abstract class Stub extends Binder implements TransCallback {
        private static final String DESCRIPTOR = "com.garvario.sdk.TransCallback";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, and both sides must use
         * the same numbering, so a new call belongs at the end rather than shifting these.
         */
        static final int TRANSACTION_onStartResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getFiles = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestRead = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onVerifyResult = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onFinishRestore = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TransCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A callback in the same process comes back as itself and skips the binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TransCallback) {
                return (TransCallback) local;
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStartResult:
                    data.enforceInterface(DESCRIPTOR);
                    // A nullable Parcelable travels as an int flag: 1 followed by its fields, or 0
                    // alone. The flag is read first to choose between rebuilding the object and
                    // null.
                    onStartResult(data.readInt() != 0 ? Result.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    // Runs the subclass's getFiles in the receiving process, and its list becomes
                    // the reply.
                    List<FileInfo> files = getFiles();
                    // writeNoException goes before the list because the proxy calls readException
                    // before it reads the list.
                    reply.writeNoException();
                    // A null list is written as length -1 and comes back as null; an empty list
                    // comes back empty.
                    reply.writeTypedList(files);
                    return true;
                }
                case TRANSACTION_requestRead: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    // Same flag rule as the Result arguments; a 0 flag gives a null descriptor.
                    ParcelFileDescriptor descriptor = data.readInt() != 0
                            ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    requestRead(path, descriptor);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVerifyResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first int is the success
                    // count and the second the fail count, matching the proxy's write order.
                    onVerifyResult(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFinishRestore:
                    data.enforceInterface(DESCRIPTOR);
                    onFinishRestore(data.readInt() != 0 ? Result.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                // Codes this class does not handle go to Binder.onTransact.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements TransCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStartResult(Result result) throws RemoteException {
                sendResult(TRANSACTION_onStartResult, result);
            }

            @Override
            public List<FileInfo> getFiles() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getFiles, data, reply, 0);
                    reply.readException();
                    // Rebuilds each entry through FileInfo.CREATOR; the result is null when the
                    // receiver returned null.
                    return reply.createTypedArrayList(FileInfo.CREATOR);
                } finally {
                    reply.recycle();
                    // Parcels come from a pool, so both are recycled in finally even when transact
                    // or readException throws.
                    data.recycle();
                }
            }

            @Override
            public void requestRead(String path, ParcelFileDescriptor descriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    // Mirrors onTransact: a flag, then the descriptor, so the receiver knows
                    // whether to rebuild it.
                    if (descriptor != null) {
                        data.writeInt(1);
                        descriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_requestRead, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVerifyResult(int successCount, int failCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Every call gets a reply parcel, even one with no return value, because
                // readException reads the receiver's status from it.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(successCount);
                    data.writeInt(failCount);
                    remote.transact(TRANSACTION_onVerifyResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinishRestore(Result result) throws RemoteException {
                sendResult(TRANSACTION_onFinishRestore, result);
            }

            /**
             * Shared by onStartResult and onFinishRestore, which both send one nullable Result and
             * differ only in the transaction code.
             */
            private void sendResult(int code, Result result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Synchronous: this returns after the receiver's method has run, and
                    // readException rethrows that method's exception, if any.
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
