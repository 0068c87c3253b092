/*
 * Binder interface to a vision service with six calls: registering and removing a callback,
 * sending events, processing an image given as a file descriptor or a VisionInfo, and recognition
 * with extras. Proxy writes each call's arguments after the interface token and sends a blocking
 * transaction through call. Stub.onTransact checks the token, reads the same arguments in the same
 * order and writes an exception-free reply, plus an int result for the two processing calls.
 * Nullable Parcelables travel behind a 1 or 0 marker, and a null callback travels as a null
 * binder.
 */
package com.vivo.aiservice.cv;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Client side of the AI service's vision binder: register the callback, send control events,
 * process an image (a file or a VisionInfo) for an operation, recognize a VisionInfo.
 */
public interface IVisionService extends IInterface {

    void registerCallback(IVisionCallback callback) throws RemoteException;

    void unregisterCallback(IVisionCallback callback) throws RemoteException;

    void sendEvent(String data, String operation) throws RemoteException;

    int processFile(ParcelFileDescriptor fd, int width, int height, String operation, IVisionCallback callback, int serial) throws RemoteException;

    int process(VisionInfo info, String operation, IVisionCallback callback, int serial) throws RemoteException;

    void recognize(VisionInfo info, Bundle extras, IVisionCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IVisionService {
        private static final String DESCRIPTOR = "com.vivo.aiservice.cv.IVisionService";
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_processFile = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION + 4;
        /**
         * The six codes are consecutive from FIRST_CALL_TRANSACTION, which the range check in
         * onTransact depends on; a new code placed after TRANSACTION_recognize must also widen
         * that check.
         */
        static final int TRANSACTION_recognize = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVisionService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Returns the local object for a binder in this process, skipping Parcels entirely.
            if (iInterface instanceof IVisionService) {
                return (IVisionService) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any code outside the six falls to Binder's handling before the token check, so only
            // known calls reach enforceInterface.
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_recognize) {
                return super.onTransact(code, data, reply, flags);
            }
            // One token check covers every case below, since each Proxy method writes the token
            // first through start.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCallback:
                    // asInterface turns a null binder back into a null callback.
                    registerCallback(IVisionCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(IVisionCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_sendEvent:
                    sendEvent(data.readString(), data.readString());
                    break;
                case TRANSACTION_processFile: {
                    ParcelFileDescriptor fd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    // Java evaluates arguments left to right, so these reads take width, height,
                    // operation, callback and serial in the order Proxy.processFile wrote them.
                    int result = processFile(fd, data.readInt(), data.readInt(), data.readString(),
                            IVisionCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    // The exception header comes before the int because Proxy.call reads them in
                    // that order.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_process: {
                    VisionInfo info = data.readInt() != 0 ? VisionInfo.CREATOR.createFromParcel(data) : null;
                    int result = process(info, data.readString(),
                            IVisionCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Only TRANSACTION_recognize is left here after the range check and the cases
                // above.
                default: {
                    VisionInfo info = data.readInt() != 0 ? VisionInfo.CREATOR.createFromParcel(data) : null;
                    // Two markers in a row, one before the VisionInfo and one before the Bundle,
                    // each 0 when that argument was null.
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    recognize(info, extras, IVisionCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
            }
            // Void calls reply with only the no-exception header.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IVisionService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Blocking transaction (flags 0) that waits for the reply. readException rethrows an
             * exception the service reported; with hasResult the int after it is returned,
             * otherwise 0, which the void methods drop. Both Parcels are recycled here, so a
             * caller must not touch data after passing it in.
             */
            private int call(int code, Parcel data, boolean hasResult) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return hasResult ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Every request begins with the interface token that Stub.onTransact checks with
             * enforceInterface.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Takes any Parcelable, so the ParcelFileDescriptor, VisionInfo and Bundle arguments
             * share it; recognize with a null VisionInfo and a Bundle writes 0, then 1 and the
             * Bundle.
             */
            private static void writeInfo(Parcel data, android.os.Parcelable info) {
                if (info != null) {
                    data.writeInt(1);
                    info.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void registerCallback(IVisionCallback callback) throws RemoteException {
                Parcel data = start();
                // A null callback is sent as a null binder.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerCallback, data, false);
            }

            @Override
            public void unregisterCallback(IVisionCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_unregisterCallback, data, false);
            }

            @Override
            public void sendEvent(String event, String operation) throws RemoteException {
                Parcel data = start();
                data.writeString(event);
                data.writeString(operation);
                call(TRANSACTION_sendEvent, data, false);
            }

            @Override
            public int processFile(ParcelFileDescriptor fd, int width, int height, String operation, IVisionCallback callback, int serial) throws RemoteException {
                Parcel data = start();
                writeInfo(data, fd);
                data.writeInt(width);
                data.writeInt(height);
                data.writeString(operation);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeInt(serial);
                // The returned int is the result the service wrote after the no-exception header.
                return call(TRANSACTION_processFile, data, true);
            }

            @Override
            public int process(VisionInfo info, String operation, IVisionCallback callback, int serial) throws RemoteException {
                Parcel data = start();
                writeInfo(data, info);
                data.writeString(operation);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeInt(serial);
                return call(TRANSACTION_process, data, true);
            }

            @Override
            public void recognize(VisionInfo info, Bundle extras, IVisionCallback callback) throws RemoteException {
                Parcel data = start();
                writeInfo(data, info);
                // Writes the Bundle marker after the VisionInfo, matching the two reads in the
                // default case of onTransact.
                writeInfo(data, extras);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_recognize, data, false);
            }
        }
    }
}
