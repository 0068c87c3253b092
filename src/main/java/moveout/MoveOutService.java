/*
 * Lets another process start or cancel moving notes out, through the same Binder split as the
 * progress listener: MoveOutServiceStub dispatches incoming transactions to the two abstract
 * methods, and Proxy, which asInterface returns for a remote binder, turns each call into a
 * blocking transaction. moveOutNotes carries the listener as a strong binder so the service can
 * report progress back; cancelResetNotes carries nothing but the interface token.
 */
package moveout;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the system's second-space component calls to move this space's notes out to
 * the main space (moveOutNotes) or to stop that (cancelResetNotes).
 */
public interface MoveOutService extends IInterface {

    void moveOutNotes(MoveOutProgressListener listener) throws RemoteException;

    void cancelResetNotes() throws RemoteException;

    abstract class MoveOutServiceStub extends Binder implements MoveOutService {
        private static final String DESCRIPTOR = "moveout.MoveOutService";
        static final int TRANSACTION_moveOutNotes = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The codes follow the method order, moveOutNotes first; both ends must use the same
         * numbers.
         */
        static final int TRANSACTION_cancelResetNotes = IBinder.FIRST_CALL_TRANSACTION + 1;

        public MoveOutServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MoveOutService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MoveOutService) {
                return (MoveOutService) local;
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
                // Answers the framework's interface-descriptor query with this service's
                // descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_moveOutNotes:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the parcel reaches moveOutNotes as a null listener, since
                    // asInterface maps null to null; a listener from another process arrives as a
                    // Proxy.
                    moveOutNotes(MoveOutProgressListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelResetNotes:
                    data.enforceInterface(DESCRIPTOR);
                    cancelResetNotes();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MoveOutService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void moveOutNotes(MoveOutProgressListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is written as a null binder, which the receiving side reads
                    // back as null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Blocks until the service's moveOutNotes returns; readException then rethrows
                    // any exception it reported.
                    remote.transact(TRANSACTION_moveOutNotes, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelResetNotes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelResetNotes, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so both parcels go back to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
