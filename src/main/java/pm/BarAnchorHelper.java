/*
 * Binder interface for one remote call, shape recognition: Stub unpacks the call on the service
 * side, and Proxy packs it on the client side. The touch point list and the mode travel in that
 * order after the interface token. The result comes back as an int flag, followed by the parcelled
 * ShapeData when there is one.
 */
package pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.penalgoengine.entity.ShapeData;
import com.vivo.penalgoengine.entity.TouchPoint;

import java.util.List;

/**
 * Binder interface of the pen algorithm service (bound by action
 * com.vivo.penalgoengine.intent.ACTION_ALGO_SERVICE, another app): shape recognition of a stroke's
 * touch points.
 */
public interface BarAnchorHelper extends IInterface {
    String DESCRIPTOR = "com.vivo.penalgoengine.IAlgoService";

    /**
     * @param mode 1 recognises shapes
     * @return the recognised shape, or null when the points form none
     */
    ShapeData recognizeShape(List<TouchPoint> points, int mode) throws RemoteException;

    abstract class Stub extends Binder implements BarAnchorHelper {
        /**
         * This is the only code the stub answers; any other goes to Binder's own handling in
         * onTransact.
         */
        static final int TRANSACTION_RECOGNIZE_SHAPE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service object itself when it lives in this process, else a proxy that calls it
         * through the binder.
         */
        public static BarAnchorHelper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A same-process binder returns the stub itself, so calls skip marshalling; otherwise
            // a proxy wraps the binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BarAnchorHelper) {
                return (BarAnchorHelper) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_RECOGNIZE_SHAPE) {
                // Rejects a request whose leading token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                ShapeData result = recognizeShape(data.createTypedArrayList(TouchPoint.CREATOR), data.readInt());
                reply.writeNoException();
                // Writes 1 then the shape, or 0 for no shape; the proxy reads this flag before
                // deciding whether to create a ShapeData.
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BarAnchorHelper {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ShapeData recognizeShape(List<TouchPoint> points, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(points);
                    data.writeInt(mode);
                    mRemote.transact(TRANSACTION_RECOGNIZE_SHAPE, data, reply, 0);
                    // Rethrows an exception written by the service before the result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? ShapeData.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool on every path, including a thrown
                    // RemoteException; the ShapeData is built before the reply is recycled.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
