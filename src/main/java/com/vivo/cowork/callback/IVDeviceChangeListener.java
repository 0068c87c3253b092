/*
 * Defines a Binder interface for pushing device connection, switch, discovery, status and
 * capability events across processes. A caller holding a remote IBinder gets a Proxy from
 * Stub.asInterface. Each Proxy method writes the interface token and its arguments into a Parcel
 * and sends a one-way transaction. The receiving Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the matching method on its subclass. The TRANSACTION_
 * codes, the argument order and the _Parcel null encoding form the contract both processes must
 * share.
 */
package com.vivo.cowork.callback;

import android.os.Bundle;
import android.os.RemoteException;

import com.vivo.cowork.device.DeviceInfo;

/**
 * Methods throw RemoteException because a Proxy forwards them over Binder; a Stub subclass
 * implements the same signatures as plain local calls.
 */
public interface IVDeviceChangeListener extends android.os.IInterface {

    /**
     * Interface token: every Proxy request writes it first, Stub.onTransact checks it, and the
     * Stub registers itself under it, so both processes must use this exact string.
     */
    String DESCRIPTOR = "com.vivo.cowork.callback.IVDeviceChangeListener";

    /**
     * 连接状态变化callback
     */
    void onConnectChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int subConnectType, int connectState) throws android.os.RemoteException;

    /**
     * 连接状态变化callback，吐出连接信息
     */
    void onConnbaseConnectChanged(com.vivo.cowork.device.DeviceInfo deviceInfo, int connectState, String extraInfo) throws android.os.RemoteException;


    /**
     * 开关状态变化callback
     */
    void onSwitchChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int connectType, int connectState) throws android.os.RemoteException;

    /**
     * 设备上下线状态变化callback
     */
    void onDiscoveryChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int discovery, int reason) throws android.os.RemoteException;

    /**
     * 设备状态变化callback
     */
    void onDeviceStatus(com.vivo.cowork.device.DeviceInfo deviceInfo, int oldStatus, int newStatus) throws android.os.RemoteException;

    /**
     * This older failure event has no Bundle. onConnectFailureV2 is a separate transaction, so
     * sending one never triggers the other on the receiving side.
     */
    void onConnectFailure(com.vivo.cowork.device.DeviceInfo deviceInfo, int errorCode) throws android.os.RemoteException;

    void onCapabilityChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int capability, int value) throws android.os.RemoteException;

    /**
     * Unlike most events, this one names the switch by a string and carries no DeviceInfo, so its
     * parcel starts with that string.
     */
    void onPeerSwitchChange(String switchName, int oldStatus, int newStatus) throws android.os.RemoteException;

    /**
     * The Bundle is sent with a presence marker and may arrive null.
     */
    void onConnectStatusChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int subConnectType, int connectStatus, Bundle bundle) throws android.os.RemoteException;

    /**
     * The local switch is identified by an int and no device is sent, so the parcel holds just two
     * ints after the token.
     */
    void onLocalSwitchChange(int switchName, int newStatus) throws android.os.RemoteException;

    /**
     * 连接失败，带有更具体的上下文信息反馈
     */
    void onConnectFailureV2(DeviceInfo deviceInfo, int errorCode, Bundle bundle)  throws android.os.RemoteException;
    /**
     * Default implementation for IVDeviceChangeListener.
     */
    class Default implements com.vivo.cowork.callback.IVDeviceChangeListener {
        /**
         * 连接状态变化callback
         */
        @Override
        public void onConnectChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int subConnectType, int connectState) {
        }

        @Override
        public void onConnbaseConnectChanged(com.vivo.cowork.device.DeviceInfo deviceInfo, int connectState, String extraInfo) {
        }

        /**
         * 开关状态变化callback
         */
        @Override
        public void onSwitchChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int connectType, int connectState) {
        }

        /**
         * 设备上下线状态变化callback
         */
        @Override
        public void onDiscoveryChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int discovery, int reason) {
        }

        @Override
        public void onDeviceStatus(com.vivo.cowork.device.DeviceInfo deviceInfo, int oldStatus, int newStatus) {
        }

        @Override
        public void onConnectFailure(DeviceInfo deviceInfo, int errorCode) {

        }

        @Override
        public void onCapabilityChange(DeviceInfo deviceInfo, int capability, int value) {

        }

        @Override
        public void onPeerSwitchChange(String switchName, int oldStatus, int newStatus) {

        }

        @Override
        public void onConnectStatusChange(DeviceInfo deviceInfo, int connectionType, int newStatus, Bundle bundle) {

        }

        @Override
        public void onLocalSwitchChange(int switchName, int newStatus) {

        }

        @Override
        public void onConnectFailureV2(DeviceInfo deviceInfo, int errorCode, Bundle bundle) {

        }

        @Override
        public android.os.IBinder asBinder() {
            // Default has no Binder behind it, so asBinder returns null instead of a transport
            // object; all of its event methods are empty.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements com.vivo.cowork.callback.IVDeviceChangeListener {
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object. That is how
            // asInterface returns it directly, with no Proxy, when caller and implementation share
            // a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.vivo.cowork.callback.IVDeviceChangeListener interface,
         * generating a proxy if needed.
         */
        public static com.vivo.cowork.callback.IVDeviceChangeListener asInterface(android.os.IBinder obj) {
            // A null binder maps to a null listener rather than to a Proxy whose first call would
            // dereference a null mRemote.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface yields the attached object only for a binder living in this
            // process; for a remote binder it yields null, and the code falls through to the
            // Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.vivo.cowork.callback.IVDeviceChangeListener))) {
                return ((com.vivo.cowork.callback.IVDeviceChangeListener) iin);
            }
            // In the remote case, calls on the returned Proxy are marshalled into one-way
            // transactions on obj.
            return new com.vivo.cowork.callback.IVDeviceChangeListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is its own Binder, so it hands itself out as the transport object.
            return this;
        }

        /**
         * Receiving side of the contract: it decodes a Proxy's parcel by transaction code and
         * invokes the matching method on this object, running on a Binder thread of the receiving
         * process.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only application call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION lie outside this range, so they skip the check.
            // enforceInterface throws when the token differs from DESCRIPTOR, rejecting a parcel
            // meant for another interface.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query by writing DESCRIPTOR into the reply, apart from the
                // event codes handled below.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;

                }
            }
            switch (code) {
                // Each case reads fields in exactly the order the matching Proxy method wrote
                // them; reading one out of order shifts every later value. For example,
                // onConnectChange arrives as marker plus DeviceInfo, then the sub connect type,
                // then the state.
                case TRANSACTION_onConnectChange: {
                    com.vivo.cowork.device.DeviceInfo _arg0;
                    // _Parcel.readTypedObject gives null when the sender passed a null DeviceInfo,
                    // so implementations must accept a null device.
                    _arg0 = _Parcel.readTypedObject(data, com.vivo.cowork.device.DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onConnectChange(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onConnbaseConnectChanged: {
                    com.vivo.cowork.device.DeviceInfo _arg0;
                    _arg0 = _Parcel.readTypedObject(data, com.vivo.cowork.device.DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    // extraInfo travels as a plain string, so a null written by the Proxy is read
                    // back as null.
                    _arg2 = data.readString();
                    this.onConnbaseConnectChanged(_arg0, _arg1, _arg2);
                    break;
                }

                case TRANSACTION_onSwitchChange: {
                    com.vivo.cowork.device.DeviceInfo _arg0;
                    _arg0 = _Parcel.readTypedObject(data, com.vivo.cowork.device.DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onSwitchChange(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onDiscoveryChange: {
                    com.vivo.cowork.device.DeviceInfo _arg0;
                    _arg0 = _Parcel.readTypedObject(data, com.vivo.cowork.device.DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onDiscoveryChange(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onDeviceStatus: {
                    com.vivo.cowork.device.DeviceInfo _arg0;
                    _arg0 = _Parcel.readTypedObject(data, com.vivo.cowork.device.DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onDeviceStatus(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onConnectFailure: {
                    com.vivo.cowork.device.DeviceInfo _arg0;
                    _arg0 = _Parcel.readTypedObject(data, com.vivo.cowork.device.DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onConnectFailure(_arg0, _arg1);
                    break;
                }
                case TRANSACTION_onCapabilityChange: {
                    com.vivo.cowork.device.DeviceInfo _arg0;
                    _arg0 = _Parcel.readTypedObject(data, com.vivo.cowork.device.DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onCapabilityChange(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onPeerSwitchChange: {
                    String _arg0;
                    // This event's parcel has no DeviceInfo marker, so the first value read is the
                    // switch name string.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onPeerSwitchChange(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onConnectStatusChange: {
                    com.vivo.cowork.device.DeviceInfo _arg0;
                    _arg0 = _Parcel.readTypedObject(data, DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    Bundle _arg3;
                    // The Bundle uses the same presence marker as DeviceInfo, so a null bundle
                    // from the sender stays null here.
                    _arg3 = _Parcel.readTypedObject(data, Bundle.CREATOR);
                    this.onConnectStatusChange(_arg0, _arg1, _arg2, _arg3);
                    break;
                }
                case TRANSACTION_onLocalSwitchChange: {
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onLocalSwitchChange(_arg0, _arg1);
                    break;
                }
                case TRANSACTION_onConnectFailureV2: {
                    DeviceInfo _arg0;
                    _arg0 = _Parcel.readTypedObject(data, DeviceInfo.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    Bundle _arg3;
                    // The read order here (DeviceInfo, then error code, then Bundle) matches the
                    // writes in Proxy.onConnectFailureV2.
                    _arg3 = _Parcel.readTypedObject(data, Bundle.CREATOR);
                    this.onConnectFailureV2(_arg0, _arg1, _arg3);
                    break;
                }

                default: {
                }
                // Codes not listed above, including other system transactions, go to Binder's own
                // handling, and its result is returned as is.
                return super.onTransact(code, data, reply, flags);
            }
            // A handled event returns true with nothing written to reply. Every Proxy method sends
            // with FLAG_ONEWAY and no reply parcel, so there is nothing to answer.
            return true;
        }

        /**
         * Sender side, used when the listener lives in another process: each method packs its
         * arguments and sends them through mRemote without waiting for the receiver to run.
         */
        public static class Proxy implements com.vivo.cowork.callback.IVDeviceChangeListener {
            /**
             * Binder of the remote Stub, as given to asInterface; asBinder hands it back so the
             * underlying binder can be passed on again.
             */
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not this proxy, because the proxy is only a local
                // wrapper around it.
                return mRemote;
            }

            /**
             * Returns the token this proxy writes, not a value queried from the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 连接状态变化callback
             */
            @Override
            public void onConnectChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int connectType, int connectState) throws android.os.RemoteException {
                // Parcel.obtain takes a pooled parcel, and the finally block returns it with
                // recycle even if a write or transact throws. The same obtain/try/recycle shape
                // repeats in every Proxy method.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // The token must come first because Stub.onTransact checks it before reading
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedObject writes a marker int before the DeviceInfo so the receiver
                    // can tell a null device apart; a null device costs only the marker 0.
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(connectType);
                    _data.writeInt(connectState);
                    // FLAG_ONEWAY with a null reply makes this return without waiting for the
                    // receiver to run onConnectChange. Exceptions thrown by the implementation
                    // never come back here, though the transport can still raise RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onConnectChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 连接状态变化callback
             */
            @Override
            public void onConnbaseConnectChanged(com.vivo.cowork.device.DeviceInfo deviceInfo, int connectState, String extraInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(connectState);
                    // extraInfo is written after the state int, matching the Stub's read of an int
                    // followed by a string.
                    _data.writeString(extraInfo);
                    mRemote.transact(Stub.TRANSACTION_onConnbaseConnectChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 开关状态变化callback
             */
            @Override
            public void onSwitchChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int connectType, int connectState) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(connectType);
                    _data.writeInt(connectState);
                    mRemote.transact(Stub.TRANSACTION_onSwitchChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 设备上下线状态变化callback
             */
            @Override
            public void onDiscoveryChange(com.vivo.cowork.device.DeviceInfo deviceInfo, int discovery, int reason) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(discovery);
                    _data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onDiscoveryChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceStatus(com.vivo.cowork.device.DeviceInfo deviceInfo, int oldStatus, int newStatus) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(oldStatus);
                    _data.writeInt(newStatus);
                    mRemote.transact(Stub.TRANSACTION_onDeviceStatus, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onConnectFailure(DeviceInfo deviceInfo, int errorCode) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onConnectFailure, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCapabilityChange(DeviceInfo deviceInfo, int capability, int value) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(capability);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_onCapabilityChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPeerSwitchChange(String switchName, int oldStatus, int newStatus) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No DeviceInfo is written for this event, so the switch name string follows
                    // the token directly.
                    _data.writeString(switchName);
                    _data.writeInt(oldStatus);
                    _data.writeInt(newStatus);
                    mRemote.transact(Stub.TRANSACTION_onPeerSwitchChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onConnectStatusChange(DeviceInfo deviceInfo, int connectionType, int newStatus, Bundle bundle) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(connectionType);
                    _data.writeInt(newStatus);
                    // The Bundle is written last, after both ints, with its own presence marker;
                    // this placement must match the Stub's final readTypedObject.
                    _Parcel.writeTypedObject(_data, bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onConnectStatusChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onLocalSwitchChange(int switchName, int newStatus) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // switchName is an int here, unlike the string name sent by
                    // onPeerSwitchChange.
                    _data.writeInt(switchName);
                    _data.writeInt(newStatus);
                    mRemote.transact(Stub.TRANSACTION_onLocalSwitchChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onConnectFailureV2(DeviceInfo deviceInfo, int errorCode, Bundle bundle) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, deviceInfo, 0);
                    _data.writeInt(errorCode);
                    // A null bundle is sent as marker 0 alone. Example: a device, errorCode 5 and
                    // a null bundle become token, 1 plus the device fields, 5, 0. The Stub reads 1
                    // and builds the device, reads 5, then reads 0 and passes a null Bundle.
                    _Parcel.writeTypedObject(_data, bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onConnectFailureV2, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }

        /**
         * Each transaction code is FIRST_CALL_TRANSACTION plus a fixed offset per method. Sender
         * and receiver must share this table; otherwise a call lands on a different method and its
         * arguments are misread.
         */
        static final int TRANSACTION_onCapabilityChange = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onConnectChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onConnectStatusChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDiscoveryChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onSwitchChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onLocalSwitchChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onDeviceStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onConnectFailure = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onConnbaseConnectChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onPeerSwitchChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        /**
         * The highest code used is FIRST_CALL_TRANSACTION + 10, inside the range where onTransact
         * enforces the token.
         */
        static final int TRANSACTION_onConnectFailureV2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    }


    /**
     * Null-aware encoding of Parcelable arguments, shared by Stub and Proxy; the write and read
     * methods must stay symmetric.
     */
    class _Parcel {
        private static <T> T readTypedObject(android.os.Parcel parcel, android.os.Parcelable.Creator<T> c) {
            // Any nonzero marker means an object follows; only 0 means null, and writeTypedObject
            // emits 0 for a null value.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends android.os.Parcelable> void writeTypedObject(android.os.Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                // Marker 1 precedes the object's own fields. parcelableFlags goes straight to
                // writeToParcel, and every caller in this interface passes 0.
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }


}
