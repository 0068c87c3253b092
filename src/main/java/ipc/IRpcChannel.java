/*
 * Defines the binder contract of an RPC channel that carries RpcMessage parcels. Stub unpacks
 * incoming transactions and calls processToServer; Proxy writes a message and waits for the other
 * side. asInterface returns the local object within one process and a Proxy around a remote binder
 * otherwise. A null message is allowed and crosses as a 0 flag.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.health.deviceRpcSdk.RpcMessage;

/**
 * Binder interface of the device RPC channel: each side hands its messages to the other through
 * processToServer.
 */
public interface IRpcChannel extends IInterface {
    String DESCRIPTOR = "com.vivo.health.deviceRpcSdk.IRpcChannel";

    void processToServer(RpcMessage message) throws RemoteException;

    abstract class Stub extends Binder implements IRpcChannel {
        static final int TRANSACTION_processToServer = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRpcChannel asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRpcChannel) {
                return (IRpcChannel) iin;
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
            if (code == TRANSACTION_processToServer) {
                data.enforceInterface(DESCRIPTOR);
                // The flag int comes before the message: 0 stands for null, and any other value
                // means RpcMessage.CREATOR rebuilds the message from the bytes that follow.
                RpcMessage message = data.readInt() != 0 ? RpcMessage.CREATOR.createFromParcel(data) : null;
                processToServer(message);
                // reply is null when the sender made a one-way call, so the no-exception marker is
                // written only when a caller is waiting for it.
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRpcChannel {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void processToServer(RpcMessage message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 blocks until processToServer returns on the other side;
                    // readException then rethrows any exception it reported.
                    mRemote.transact(TRANSACTION_processToServer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
