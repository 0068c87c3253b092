/*
 * Defines a binder interface with a single call that returns a string. On the server side, Stub
 * maps incoming transaction codes to getNewColumns. asInterface gives back the local object when
 * it lives in the same process, and wraps a remote binder in a Proxy otherwise. Proxy packs each
 * call with the interface token and falls back to a process-wide default implementation when
 * transact returns false. Default returns null from both methods.
 */
package com.android.notes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotesDbManager extends IInterface {
    String getNewColumns() throws RemoteException;
    public static abstract class Stub extends Binder implements INotesDbManager{
        private static final String DESCRIPTOR = "com.android.notes.INotesDbManager";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and both sides must agree on them.
         */
        static final int TRANSACTION_getNewColumns = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub(){
            //当我们写的AIDL接口方法被调用时，是调用IBinder的transact方法来实现的，服务端需要重写onTransact方法处理调用
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 把服务端返回的IBinder转换成本地客户端需要的Interface对象
         * 一是服务端和客户端运行于同一进程，就会直接返回服务端Stub对象本身，而不是Stub的内部代理对象
         * 二是服务端和客户端运行于不同进程，就会返回自己封装过的Stub.Proxy(proxy)对象，有的书中经常称之为代理对象
         * @param obj
         * @return
         */
        public static INotesDbManager asInterface(IBinder obj){
            if (obj == null){
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            // The same-process case skips the Proxy and calls the implementation directly.
            if (((iIn != null) && (iIn instanceof INotesDbManager))){
                return (INotesDbManager) iIn;
            }
            return new Proxy(obj);
        }

        public static boolean setDefaultImpl(INotesDbManager iface) {
            boolean set;
            // Only the first non-null implementation is kept; any later call returns false and
            // leaves it unchanged.
            if (Proxy.sDefaultImpl == null && iface != null) {
                Proxy.sDefaultImpl = iface;
                set = true;
            } else {
                set = false;
            }
            return set;
        }

        public static INotesDbManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                case TRANSACTION_getNewColumns:
                    // Rejects a request unless it starts with the descriptor token that Proxy
                    // writes.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getNewColumns();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                // Answers a descriptor query without calling the implementation.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flag);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements INotesDbManager{
            private IBinder mRemote;
            /**
             * Static, so one default is shared by every Proxy in the process.
             */
            public static INotesDbManager sDefaultImpl;
            Proxy(IBinder remote){
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getNewColumns() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean resp = this.mRemote.transact(TRANSACTION_getNewColumns, data, reply, 0);
                    // transact returns false when the remote side did not handle the code; in that
                    // case the default implementation answers, if one is set.
                    if (!resp && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getNewColumns();
                        return result;
                    }

                    // Rethrows any exception the server wrote before it reads the string.
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    // Both parcels are recycled on every path, including the early fallback
                    // return.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements INotesDbManager{

        @Override
        public String getNewColumns() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
