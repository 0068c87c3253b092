/*
 * Binder callback interface through which a service delivers results to a client: onResult carries
 * a result string and a task id, and onComplete signals the end. The service holds a Proxy around
 * the client's binder. Both calls are sent one-way, so the service never waits for the client, and
 * the client's Stub subclass receives them in onTransact.
 */
package com.vivo.ir.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 提供回调接口的远程调用接口
 */
public interface IIRResponse extends IInterface {

    /**
     * Result回调接口
     */
    public void onResult(String Result, int taskId) throws RemoteException;

    /**
     * 完成回调接口
     */
    public void onComplete() throws RemoteException;

    public abstract static class Stub extends Binder implements IIRResponse {

        /**
         * Must match the descriptor the other process uses; enforceInterface checks it in
         * onTransact.
         */
        private static final String DESCRIPTOR =
                "com.vivo.aiengine.remote.ir.IIRResponse";
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * attachInterface registers this object under the descriptor, so asInterface on a binder
         * from this process returns the object itself instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IIRResponse interface, generating a
         * proxy if needed.
         */
        public static IIRResponse asInterface(IBinder iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof IIRResponse))) {
                return ((IIRResponse) iInterface);
            }
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads the string and then the int, in the order Proxy.onResult writes them; no
                // reply is written because the call arrives one-way.
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Result接口
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onResult(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onComplete();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The stub is its own binder, and that is what writeStrongBinder sends when it is passed
         * to IIRRequest calls.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Used on the service side to call back into the client process.
         */
        private static class Proxy implements IIRResponse {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Result回调接口
             */
            public void onResult(String Result, int taskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(Result);
                    _data.writeInt(taskId);
                    // One-way: returns once the call is queued, so an exception thrown by the
                    // client's onResult does not reach the sender.
                    remote.transact(Stub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 完成回调接口
             */
            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Carries only the interface token, as onComplete takes no arguments.
                    remote.transact(Stub.TRANSACTION_onComplete, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
