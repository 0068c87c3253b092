/*
 * Defines a Binder callback contract through which a remote side pushes two kinds of Bundle
 * notifications to a client. Stub receives transactions: onTransact checks the interface token for
 * call-range codes, decodes a nullable Bundle through _Parcel and dispatches to the abstract
 * methods. Proxy does the reverse: it writes the token and the Bundle into a pooled Parcel and
 * sends it one-way, so callers never wait and no reply is read. asInterface chooses between the
 * same-process object and a new Proxy, while Default does nothing and has no Binder.
 */
package android.app;

/**
 * 截屏服务客户端回调接口，用于接收服务端发送的通知
 */
public interface IVivoScreenshotClient extends android.os.IInterface {
    
    // AIDL接口描述符，用于Binder通信的接口标识
    public static final String DESCRIPTOR = "android.app.IVivoScreenshotClient";

    /**
     * 通知信息
     * @param notify 通知内容
     * @throws RemoteException 远程调用异常
     */
    public void notifyInfo(android.os.Bundle notify) throws android.os.RemoteException;

    /**
     * 通知状态
     * @param notify 状态内容
     * @throws RemoteException 远程调用异常
     */
    public void notifyState(android.os.Bundle notify) throws android.os.RemoteException;

    /**
     * IVivoScreenshotClient的默认空实现
     * 提供所有方法的默认行为，客户端可以继承此类并只重写感兴趣的方法
     */
    public static class Default implements android.app.IVivoScreenshotClient {
        
        /**
         * 通知信息（默认空实现）
         * @param notify 通知内容
         */
        @Override public void notifyInfo(android.os.Bundle notify) {
        }

        /**
         * 通知状态（默认空实现）
         * @param notify 状态内容
         */
        @Override public void notifyState(android.os.Bundle notify) {
        }

        /**
         * 默认实现没有对应的Binder
         * @return null
         */
        @Override
        public android.os.IBinder asBinder() {
            // No Binder backs this no-op implementation, so callers receive null here and cannot
            // hand it to another process.
            return null;
        }
    }

    /**
     * 本地Binder对象，服务实现继承此类来接收远程调用
     */
    public static abstract class Stub extends android.os.Binder implements android.app.IVivoScreenshotClient {
        
        /**
         * 构造函数，初始化Binder并附加接口
         */
        public Stub() {
            // 附加当前接口，将自身作为接口的实现
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将IBinder转换为远程对象接口
         * @param obj 远程服务端的IBinder
         * @return 远程对象接口，可以是本地对象或代理对象
         */
        public static android.app.IVivoScreenshotClient asInterface(android.os.IBinder obj) {
            // 如果IBinder为空，返回null
            if (obj == null) {
                // A null Binder yields a null interface, so callers must check the result before
                // calling it.
                return null;
            }
            // 查询本地接口，检查是否为本地对象
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // 如果是本地对象，直接返回
            if (((iin != null) && (iin instanceof android.app.IVivoScreenshotClient))) {
                // In the same process queryLocalInterface returns the Stub attached in its
                // constructor, so calls reach the Java object directly without any Parcel
                // marshalling.
                return ((android.app.IVivoScreenshotClient) iin);
            }
            // 否则返回代理对象
            return new android.app.IVivoScreenshotClient.Stub.Proxy(obj);
        }

        /**
         * 返回当前IBinder对象
         * @return 当前Binder实例
         */
        @Override
        public android.os.IBinder asBinder() {
            // The Stub itself is the Binder object that gets passed to the sending side.
            return this;
        }

        /**
         * 处理远程方法调用的核心逻辑
         * @param code 事务代码，标识具体调用的方法
         * @param data 输入参数包
         * @param reply 返回结果包
         * @param flags IBinder标志位
         * @return 是否成功处理调用
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            
            // 关键检查：验证接口令牌，确保调用的是当前接口
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                // Only codes in the user call range carry an interface token; enforceInterface
                // throws if the token written by the sender differs from DESCRIPTOR, while system
                // codes such as INTERFACE_TRANSACTION skip the check.
                data.enforceInterface(descriptor);
            }
            
            switch (code) {
                // Answering with the descriptor lets a remote caller learn which interface this
                // Binder implements.
                case INTERFACE_TRANSACTION: {
                    // 接口查询，返回接口描述符
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_notifyInfo: {
                    // notifyInfo方法的调用处理
                    android.os.Bundle _arg0;
                    // 从Parcel中读取参数
                    _arg0 = _Parcel.readTypedObject(data, android.os.Bundle.CREATOR);
                    // The Bundle is null when the sender wrote the 0 marker and is passed on
                    // unchanged; nothing goes into reply because every call arrives one-way.
                    this.notifyInfo(_arg0);
                    return true;
                }
                case TRANSACTION_notifyState: {
                    // notifyState方法的调用处理
                    android.os.Bundle _arg0;
                    // 从Parcel中读取参数
                    _arg0 = _Parcel.readTypedObject(data, android.os.Bundle.CREATOR);
                    // Same handling as notifyInfo; the two methods differ only by their
                    // transaction code.
                    this.notifyState(_arg0);
                    return true;
                }
                // Unrecognised codes go to Binder.onTransact, which handles the framework's own
                // codes and otherwise returns false.
                default: {
                    // 处理未知方法调用或转发给父类
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * AIDL方法的事务代码常量
         */
        static final int TRANSACTION_notifyInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        /**
         * notifyState uses FIRST_CALL_TRANSACTION (1) and notifyInfo the next code (2); Stub and
         * Proxy read the same constants, so a mismatch would route a call to the wrong method.
         */
        static final int TRANSACTION_notifyState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * 代理类，用于处理远程调用
         */
        private static class Proxy implements android.app.IVivoScreenshotClient {
            /**
             * The Binder every call is sent through; it is set once in the constructor and never
             * changed.
             */
            private android.os.IBinder mRemote;

            /**
             * 代理构造函数，保存远程IBinder对象
             * @param remote 远程服务端的IBinder
             */
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            /**
             * 返回远程IBinder对象
             * @return 远程服务端的IBinder
             */
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * 返回接口描述符
             * @return 接口描述符字符串
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 远程调用notifyInfo方法的实现
             * @param notify 通知内容
             * @throws RemoteException 远程调用异常
             */
            @Override
            public void notifyInfo(android.os.Bundle notify) throws android.os.RemoteException {
                // obtain takes a Parcel from a pool; the finally block returns it even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // 写入接口令牌和参数
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Token first, then the marked Bundle, matching the read order in onTransact;
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so
                    // errors in the receiver are not reported back.
                    _Parcel.writeTypedObject(_data, notify, 0);
                    // 执行单向远程调用
                    mRemote.transact(Stub.TRANSACTION_notifyInfo, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 远程调用notifyState方法的实现
             * @param notify 状态内容
             * @throws RemoteException 远程调用异常
             */
            @Override
            public void notifyState(android.os.Bundle notify) throws android.os.RemoteException {
                // Same pooled-Parcel pattern as notifyInfo, sending the notifyState code.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // 写入接口令牌和参数
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, notify, 0);
                    // 执行单向远程调用
                    mRemote.transact(Stub.TRANSACTION_notifyState, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * _Parcel工具类，包含用于Parcel序列化和反序列化的辅助方法
     */
    public static class _Parcel {
        /**
         * 读取可序列化对象
         * @param parcel 要读取的Parcel对象
         * @param creator 对象创建器
         * @return 反序列化后的对象，如果标记为0则返回null
         */
        private static <T extends android.os.Parcelable> T readTypedObject(android.os.Parcel parcel, android.os.Parcelable.Creator<T> creator) {
            // Reads the presence marker written by writeTypedObject, where any nonzero value means
            // an object follows: a stream of [1, bundle bytes] gives a Bundle, [0] gives null.
            if ((0 != parcel.readInt())) {
                return creator.createFromParcel(parcel);
            }
            else {
                return null;
            }
        }

        /**
         * 写入可序列化对象
         * @param parcel 要写入的Parcel对象
         * @param value 要序列化的对象
         * @param parcelableFlags 序列化标志
         */
        private static <T extends android.os.Parcelable> void writeTypedObject(android.os.Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                // A 1 followed by the object, or a lone 0 for null, lets the reader tell the two
                // cases apart.
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            }
            else {
                parcel.writeInt(0);
            }
        }
    }
}
