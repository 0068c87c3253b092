/*
 * Defines the one-method binder contract through which the notes service returns an insert result
 * string to the calling app. Stub is the receiving side and Proxy the sending side. asInterface
 * returns the local object within one process and wraps a remote binder in a Proxy otherwise.
 * onResult is sent one-way, so the sender neither waits for the receiver nor learns how it handled
 * the result.
 */
package insertapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of NotesInsertService.convertToNote: receives the result as JSON
 * ({"code":..,"msg":..} and, on success, the note's data).
 */
public interface InsertCallback extends IInterface {
    String DESCRIPTOR = "com.android.notes.sdk.insert.InsertCallback";

    void onResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements InsertCallback {
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InsertCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof InsertCallback) {
                return (InsertCallback) local;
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
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // No reply is written, because the call arrives one-way and carries no reply
                    // parcel.
                    onResult(data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements InsertCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(String result) throws RemoteException {
                // Only a data parcel is obtained, since a one-way transact takes a null reply.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    // FLAG_ONEWAY returns as soon as the message is handed to the binder driver.
                    // An exception thrown in the receiver's onResult does not come back to this
                    // side.
                    mRemote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
