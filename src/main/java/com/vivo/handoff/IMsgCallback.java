/*
 * Binder interface carrying one message call, a type code, JSON text and an optional HandoffMsg,
 * across processes to the app. Stub.onTransact unpacks the call and invokes onMsg; Proxy.onMsg
 * packs the same fields in the same order and waits for the reply.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.vivo.handoff.service.aidl.HandoffMsg;

/**
 * Messages the hand-off service delivers to the app: a type, JSON text and an extra part.
 */
public interface IMsgCallback extends IInterface {
    void onMsg(int type, String json, HandoffMsg msg) throws RemoteException;

    abstract class Stub extends Binder implements IMsgCallback {
        private static final String DESCRIPTOR = "com.vivo.handoff.IMsgCallback";
        static final int TRANSACTION_onMsg_0 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when it lives in this process, and
         * otherwise a Proxy that marshals each call.
         */
        public static IMsgCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMsgCallback) {
                return (IMsgCallback) iin;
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
                case TRANSACTION_onMsg_0: {
                    data.enforceInterface(DESCRIPTOR);
                    int _type = data.readInt();
                    String _json = data.readString();
                    // A leading int marks whether a HandoffMsg follows: 0 yields null, any other
                    // value reads the message through HandoffMsg.CREATOR.
                    HandoffMsg _msg = (data.readInt() != 0 ? HandoffMsg.CREATOR.createFromParcel(data) : null);
                    onMsg(_type, _json, _msg);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMsgCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onMsg(int type, String json, HandoffMsg msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(json);
                    // Writes 1 and then the message, or 0 alone for null, matching the check in
                    // onTransact; a null msg therefore sends the token, type, json and a single 0.
                    if (msg != null) { data.writeInt(1); msg.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_onMsg_0, data, reply, 0);
                    // A remote exception is rethrown here; otherwise the empty reply is consumed
                    // and the call returns.
                    reply.readException();
                } finally {
                    // Recycling in finally hands both Parcels back to the pool on success and on
                    // failure.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
