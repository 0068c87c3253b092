/*
 * Carries move-out progress across processes with the standard Binder split: Stub runs in the
 * process that receives the calls and turns each onProgress transaction back into a method call,
 * while Proxy, handed out by asInterface for a remote binder, writes the three ints into a parcel
 * and sends it. Both sides must agree on the descriptor, the transaction code and the order
 * progress, total, code.
 */
package moveout;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a move-out run: onProgress(moved, total, code), code 1 progress, 2 all
 * moved, 3 cancelled, 4 failed or nothing to move.
 */
public interface MoveOutProgressListener extends IInterface {

    void onProgress(int progress, int total, int code) throws RemoteException;

    abstract class Stub extends Binder implements MoveOutProgressListener {
        private static final String DESCRIPTOR = "moveout.MoveOutProgressListener";
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a binder living in this process yields the Stub itself, so no parcel is
         * built; any other binder gets a Proxy.
         */
        public static MoveOutProgressListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MoveOutProgressListener) {
                return (MoveOutProgressListener) local;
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
            if (code == TRANSACTION_onProgress) {
                // Throws SecurityException when the caller's interface token is not this
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the reads match the writes in the
                // order progress, total, code.
                onProgress(data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MoveOutProgressListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgress(int progress, int total, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    data.writeInt(total);
                    data.writeInt(code);
                    // Flag 0 makes the call synchronous: it blocks until the remote onProgress
                    // returns, and readException then rethrows what the remote reported.
                    remote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
