/*
 * Binder callback carrying three kinds of news from a vision service: a string result tagged with
 * an id, a completion signal, and a VisionInfo with an error message. Proxy turns each call into a
 * one-way transaction, and Stub.onTransact reads that Parcel field by field in the order it was
 * written. asInterface picks the local object when one is registered for the descriptor and a
 * Proxy otherwise.
 */
package com.vivo.aiservice.cv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the vision service calls back on: a JSON result with its serial, the end of loading,
 * and a vision result (document detection and rectification).
 */
public interface IVisionCallback extends IInterface {

    void onResult(String result, int msgId) throws RemoteException;

    void onComplete() throws RemoteException;

    void onVisionResult(VisionInfo result, String errMsg) throws RemoteException;

    abstract class Stub extends Binder implements IVisionCallback {
        private static final String DESCRIPTOR = "com.vivo.aiservice.cv.IVisionCallback";
        /**
         * Proxy and Stub share these consecutive codes, so a peer in another process must use the
         * same numbering.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onVisionResult = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVisionCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from this process returns its own object, so calls skip parceling.
            if (iInterface instanceof IVisionCallback) {
                return (IVisionCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy.onResult wrote them, the string first
                    // and then the id.
                    onResult(data.readString(), data.readInt());
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    return true;
                case TRANSACTION_onVisionResult:
                    data.enforceInterface(DESCRIPTOR);
                    // The int written first says whether a VisionInfo follows; the error string is
                    // read only after it, matching Proxy.onVisionResult.
                    VisionInfo info = data.readInt() != 0 ? VisionInfo.CREATOR.createFromParcel(data) : null;
                    onVisionResult(info, data.readString());
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVisionCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(String result, int msgId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    data.writeInt(msgId);
                    // Sent with FLAG_ONEWAY and no reply Parcel, so the caller does not wait for
                    // the callback to run and receives nothing it throws.
                    remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token travels, since onComplete has no arguments.
                    remote.transact(TRANSACTION_onComplete, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onVisionResult(VisionInfo result, String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null result is sent as the marker 0 alone; the receiver then passes null
                    // to onVisionResult.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(errMsg);
                    remote.transact(TRANSACTION_onVisionResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel even if transact throws
                    // RemoteException.
                    data.recycle();
                }
            }
        }
    }
}
