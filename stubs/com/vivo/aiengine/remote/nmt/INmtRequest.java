package com.vivo.aiengine.remote.nmt;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AI service's offline-translation interface. The translation service is not
 * rebuilt: an interface in this process is used as it is, and a binder from another process is
 * answered by a proxy that refuses every call.
 */
public interface INmtRequest extends IInterface {
    void attach(INmtResponse callback) throws RemoteException;

    void detach(INmtResponse callback) throws RemoteException;

    void oneWayRequest(String requestId, String operation) throws RemoteException;

    int callbackRequest(String target, int direction, String operation, INmtResponse callback, int serial)
            throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.vivo.aiengine.remote.nmt.INmtRequest";

        public static INmtRequest asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof INmtRequest) {
                return (INmtRequest) local;
            }
            return new Refusing(binder);
        }
    }

    /** A remote translation service: not here, so each call fails. */
    final class Refusing implements INmtRequest {
        private final IBinder remote;

        Refusing(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void attach(INmtResponse callback) throws RemoteException {
            throw new RemoteException("no offline translation service");
        }

        @Override
        public void detach(INmtResponse callback) throws RemoteException {
            throw new RemoteException("no offline translation service");
        }

        @Override
        public void oneWayRequest(String requestId, String operation) throws RemoteException {
            throw new RemoteException("no offline translation service");
        }

        @Override
        public int callbackRequest(String target, int direction, String operation, INmtResponse callback,
                int serial) throws RemoteException {
            throw new RemoteException("no offline translation service");
        }
    }
}
