/*
 * Defines the binder contract for inserting notes from another app and builds both ends of it.
 * Stub is the service side: it unpacks each transaction code's arguments and calls the abstract
 * methods. Proxy is the client side: it writes the same arguments in the same order and waits for
 * the reply. asInterface returns the local object when caller and service share a process, so
 * calls skip parcelling, and a Proxy otherwise. Callbacks travel as binders and are rebuilt on the
 * receiving side by the callback stubs' asInterface.
 */
package insertapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of NotesInsertService: an app known by its app id asks for the limits of what
 * it may insert, inserts a note from a bundle, and checks the user's privacy consent.
 */
public interface INotesInsert extends IInterface {
    String DESCRIPTOR = "com.android.notes.sdk.insert.INotesInsert";

    String getNotesLimit(int appId, int callerVersion) throws RemoteException;

    void convertToNote(int appId, int version, Bundle bundle, InsertCallback callback) throws RemoteException;

    void checkPrivacy(boolean needRequest, PrivacyCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements INotesInsert {
        /**
         * The codes follow declaration order from FIRST_CALL_TRANSACTION: getNotesLimit is +0,
         * convertToNote +1 and checkPrivacy +2. Both ends must use the same numbers, so reordering
         * them breaks callers built against the old numbering.
         */
        static final int TRANSACTION_getNotesLimit = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_convertToNote = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_checkPrivacy = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static INotesInsert asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof INotesInsert) {
                return (INotesInsert) local;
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
                case TRANSACTION_getNotesLimit: {
                    // Rejects a parcel whose leading interface token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int appId = data.readInt();
                    // The two ints are read in the order the Proxy wrote them: app id first, then
                    // caller version.
                    String result = getNotesLimit(appId, data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_convertToNote: {
                    data.enforceInterface(DESCRIPTOR);
                    int appId = data.readInt();
                    int version = data.readInt();
                    // A leading int says whether a bundle follows: 0 means null, and any other
                    // value means the bundle's parcel comes next.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // A null binder in the parcel produces a null callback.
                    convertToNote(appId, version, bundle, InsertCallback.Stub.asInterface(data.readStrongBinder()));
                    // The reply only signals that no exception occurred; the insert's result
                    // reaches the caller through the callback.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkPrivacy: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, with any nonzero value meaning true.
                    boolean needRequest = data.readInt() != 0;
                    checkPrivacy(needRequest, PrivacyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled here fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INotesInsert {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getNotesLimit(int appId, int callerVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(appId);
                    data.writeInt(callerVersion);
                    // Flags 0 makes the call synchronous, so the caller's thread blocks until the
                    // service method returns.
                    mRemote.transact(TRANSACTION_getNotesLimit, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are returned to the pool whether the call succeeded or threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void convertToNote(int appId, int version, Bundle bundle, InsertCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(appId);
                    data.writeInt(version);
                    // Writes the 1/0 presence flag that onTransact reads before the bundle.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    mRemote.transact(TRANSACTION_convertToNote, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkPrivacy(boolean needRequest, PrivacyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(needRequest ? 1 : 0);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    mRemote.transact(TRANSACTION_checkPrivacy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
