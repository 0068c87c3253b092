/*
 * Binder interface for sending requests to a remote service and receiving answers through
 * IIRResponse callbacks. On the calling side, Stub.asInterface wraps a remote binder in Proxy,
 * which writes the interface token and arguments into a Parcel and sends them with a transaction
 * code. On the service side, Stub.onTransact checks the token, reads the arguments back in the
 * same order and calls the implementation. registerCallback, unregisterCallback and sendEvent are
 * sent one-way, so the caller neither waits nor gets a reply; process and processFile block until
 * the service returns an int.
 */
package com.vivo.ir.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * 远程请求调用接口
 */
public interface IIRRequest extends IInterface {

    /**
     * 注册事件回调
     *
     * @param callback 事件回调
     */
    public void registerCallback(IIRResponse callback) throws RemoteException;

    /**
     * 反注册事件回调
     *
     * @param callback 事件回调
     */
    public void unregisterCallback(IIRResponse callback) throws RemoteException;

    /**
     * 请求服务
     *
     * @param modelName 服务模型
     * @param inputStr  请求参数
     * @param cb        请求回调
     */
    public int process(String modelName, String inputStr, IIRResponse cb, int reqId)
            throws RemoteException;
    /**
     * 以文件输入请求服务
     *
     * @param fd 文件输入
     * @param cb 请求回调
     */
    public int processFile(ParcelFileDescriptor fd, int fd_offset, int fd_length,
                           String inputStr, IIRResponse cb, int reqId) throws RemoteException;

    /**
     * 发送事件
     */
    public void sendEvent(String eventStr,String inputstr) throws RemoteException;

    public static abstract class Stub extends Binder implements IIRRequest {

        /**
         * Each Proxy call writes this string, and enforceInterface checks it before any argument
         * is read; on a mismatch enforceInterface throws SecurityException, so the service must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.vivo.aiengine.remote.ir.IIRRequest";

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION (1), so process is 3 and sendEvent is 5;
         * the remote side must use the same numbering, and reordering these constants breaks calls
         * between the two ends.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_process = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_processFile = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_sendEvent = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Cast an IBinder object into an IIRRequest interface, generating a
         * proxy if needed.
         */
        public static IIRRequest asInterface(IBinder obj) {
            // Returns null for a null binder. If the binder lives in this process and exposes this
            // interface, it returns that local object, so no parceling happens; otherwise it
            // returns a Proxy that forwards calls through transact.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIRRequest))) {
                return ((IIRRequest) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface consumes the token first; the callback binder is then
                    // converted back, and a null binder stays a null callback.
                    data.enforceInterface(DESCRIPTOR);
                    IIRResponse _arg0;
                    _arg0 = com.vivo.ir.remote.IIRResponse.Stub
                            .asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // No reply is written because the proxy sends this call one-way, without a
                    // reply parcel.
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IIRResponse _arg0;
                    _arg0 = com.vivo.ir.remote.IIRResponse.Stub
                            .asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    return true;
                }
                case TRANSACTION_process: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Reads modelName, inputStr, callback and reqId in exactly the order
                    // Proxy.process writes them; changing only one side shifts every later value.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    IIRResponse _arg2;
                    _arg2 = com.vivo.ir.remote.IIRResponse.Stub
                            .asInterface(data.readStrongBinder());
                    int _arg3;
                    _arg3 = data.readInt();
                    int _result = this.process(_arg0, _arg1, _arg2, _arg3);
                    // writeNoException must come before the result because Proxy.process calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_processFile: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _arg0;
                    // A leading int says whether a descriptor follows: 0 means null, and any other
                    // value means a ParcelFileDescriptor is read next, matching the 1 or 0 written
                    // by Proxy.processFile.
                    if ((0 != data.readInt())) {
                        _arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    String _arg3;
                    _arg3 = data.readString();
                    IIRResponse _arg4;
                    _arg4 = com.vivo.ir.remote.IIRResponse.Stub
                            .asInterface(data.readStrongBinder());
                    int _arg5;
                    _arg5 = data.readInt();
                    int _result = this.processFile(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // One-way like the callback calls: both strings go to sendEvent and nothing is
                // replied.
                case TRANSACTION_sendEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.sendEvent(_arg0, _arg1);
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles the framework's own
            // transactions and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation; each call method encodes its arguments and sends them to the
         * remote binder it holds.
         */
        private static class Proxy implements IIRRequest {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * 注册事件回调
             *
             * @param callback 事件回调
             */
            public void registerCallback(IIRResponse callback) throws RemoteException {
                // Parcel.obtain takes a parcel from a shared pool; recycling it in finally returns
                // it to the pool even when transact throws RemoteException.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the service reads back as
                    // null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder())
                            : (null)));
                    // FLAG_ONEWAY with no reply parcel: transact returns without waiting for the
                    // service, so a failure inside the service's registerCallback never reaches
                    // the caller.
                    remote.transact(Stub.TRANSACTION_registerCallback, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 反注册事件回调
             *
             * @param callback 事件回调
             */
            public void unregisterCallback(IIRResponse callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder())
                            : (null)));
                    remote.transact(Stub.TRANSACTION_unregisterCallback, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 请求服务
             *
             * @param modelName 服务模型
             * @param inputStr  请求参数
             * @param cb        请求回调
             */
            public int process(String modelName, String inputStr, IIRResponse cb, int reqId)
                    throws RemoteException {
                // A blocking call needs a second parcel for the reply; both are recycled in
                // finally, and the value is returned only after they are released.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(modelName);
                    _data.writeString(inputStr);
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    _data.writeInt(reqId);
                    // Flags 0 makes transact block this thread until the service's onTransact has
                    // written the reply.
                    remote.transact(Stub.TRANSACTION_process, _data, _reply, 0);
                    // readException rethrows an exception the service wrote into the reply;
                    // otherwise it consumes the no-exception marker, so readInt then reads the
                    // returned value.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int processFile(ParcelFileDescriptor fd, int fd_offset, int fd_length
                    , String inputStr, IIRResponse cb, int reqId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag lets the service tell a null descriptor apart.
                    // writeToParcel with flags 0 leaves this descriptor open, so closing it stays
                    // with the caller.
                    if ((fd != null)) {
                        _data.writeInt(1);
                        fd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(fd_offset);
                    _data.writeInt(fd_length);
                    _data.writeString(inputStr);
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    _data.writeInt(reqId);
                    remote.transact(Stub.TRANSACTION_processFile, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * 发送控制事件
             *
             * @param modelName 服务模型
             * @param eventStr  事件字符串
             */
            public void sendEvent(String modelName, String eventStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(modelName);
                    _data.writeString(eventStr);
                    // One-way, so this returns as soon as the transaction is handed to the binder
                    // driver.
                    remote.transact(Stub.TRANSACTION_sendEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

}
