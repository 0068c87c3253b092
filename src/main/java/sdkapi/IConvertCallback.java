/*
 * AIDL-style binder for the conversion callback. The Stub receives calls in the registering
 * client's process, and the Proxy is what the service holds to call back. The call is one-way, so
 * the service sends the code and note id without waiting and gets no reply or remote exception
 * back.
 */
package sdkapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback a client registers with NotesConvertService: told the result of each text it converted
 * to a note (code 0 and the new note's id, or an error code).
 */
public interface IConvertCallback extends IInterface {
    String DESCRIPTOR = "com.android.notes.sdk.IConvertCallback";

    void onConvertResult(int code, String noteId) throws RemoteException;

    abstract class Stub extends Binder implements IConvertCallback {
        /**
         * Proxy and Stub must agree on this code; it is the only transaction the callback handles.
         */
        static final int TRANSACTION_onConvertResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the binder is the Stub itself, so it is returned directly and calls
         * skip parceling. A remote binder is wrapped in a Proxy.
         */
        public static IConvertCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConvertCallback) {
                return (IConvertCallback) local;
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
                case TRANSACTION_onConvertResult:
                    // Rejects a parcel whose interface token differs from DESCRIPTOR. The int and
                    // then the string are read in the order the Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is written to reply, which is null for a one-way call.
                    onConvertResult(data.readInt(), data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IConvertCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConvertResult(int code, String noteId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(noteId);
                    // With FLAG_ONEWAY the call returns once it is queued, and no reply parcel is
                    // passed.
                    mRemote.transact(TRANSACTION_onConvertResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
