/*
 * Defines the connection service's remote API as one Binder interface and carries each call
 * between processes. A caller obtains an IClient from Stub.asInterface. For a service in another
 * process, each method runs in Proxy, which writes the token and arguments into a pooled Parcel,
 * sends it under that method's code and waits. On the service side, Stub.onTransact switches on
 * the code, checks the token, reads the arguments in the same order and calls the concrete
 * implementation. Only getBrDeviceService and getCloudConnectService return a value; each other
 * method is void.
 */
package com.vivo.connbase;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * The connection service's API. Calls that answer do so through the Messenger (a Message whose data holds the result) or through the callback they are given.
 */
public interface IClient extends IInterface {
    /**
     * Takes only a Messenger; a null Messenger is still sent, as a 0 marker, so the call reaches
     * the implementation with null.
     */
    void CancellConnectionStateChange(Messenger messenger) throws RemoteException;

    void OnConnectionStateChange(Messenger messenger, IOnConnectionStateChange callback) throws RemoteException;

    void P2PConflict(Messenger messenger, IP2PConflictCallback callback) throws RemoteException;

    void PcconnectP2PConnected(Messenger messenger, String frequency) throws RemoteException;

    void acceptConnection(Messenger messenger, String sd, String dd, IPayloadCallback callback) throws RemoteException;

    void acceptConnectionParames(Messenger messenger, String commonOptions, IPayloadCallback callback) throws RemoteException;

    void addAdvertisingConfig(Messenger messenger, String config) throws RemoteException;

    void bind(Messenger messenger, String deviceId, IBindCallback callback) throws RemoteException;

    /**
     * payloadId is the only long parameter in the interface; it crosses with writeLong and
     * readLong, so all 64 bits are kept.
     */
    void cancelTransmit(Messenger messenger, String deviceId, long payloadId, String serviceId) throws RemoteException;

    void checkAppAuthorization(Messenger messenger) throws RemoteException;

    void checkConnectInfo(Messenger messenger, ICheckConnectInfoCallback callback) throws RemoteException;

    /**
     * Has no Messenger parameter, so callback is the only caller-supplied object the service gets
     * for this call.
     */
    void checkPrivacy(int type, ICheckPrivacyCallback callback) throws RemoteException;

    void checkSession(Messenger messenger, String deviceId, String serviceId, ICheckSessionCallback callback) throws RemoteException;

    void connect(Messenger messenger, String deviceName, String deviceId, String connectOptions, IConnectionCallback callback) throws RemoteException;

    void disableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException;

    void disconnect(Messenger messenger, String serviceId, String deviceId) throws RemoteException;

    void disconnectP2P(Messenger messenger, String serviceId, String deviceId) throws RemoteException;

    void disconnectP2pParames(Messenger messenger, String commonOptions) throws RemoteException;

    void disconnectParames(Messenger messenger, String commonOptions) throws RemoteException;

    void dispatchInfo(Messenger messenger, String serviceId, String info, IDispatchCallback callback) throws RemoteException;

    void enableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException;

    void getAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException;

    /**
     * Returns a binder-backed object directly in the reply, unlike the void calls around it; a
     * null result is sent as a null binder.
     */
    IBrDeviceService getBrDeviceService() throws RemoteException;

    ICloudConnectService getCloudConnectService() throws RemoteException;

    void getConnectedP2pInfo(Messenger messenger) throws RemoteException;

    void getDeviceId(Messenger messenger) throws RemoteException;

    void getNetWorkFrequency(Messenger messenger) throws RemoteException;

    void getNickNameAvatarUrl(Messenger messenger) throws RemoteException;

    void getRemoteAppVersion(Messenger messenger, String deviceId, String packageName) throws RemoteException;

    void isAccountLogin(Messenger messenger) throws RemoteException;

    void notifyUseBleConnect(Messenger messenger, boolean useBle) throws RemoteException;

    void openAuthorization(Messenger messenger, ICheckAuthorizationCallback callback) throws RemoteException;

    /**
     * Here type comes before the Messenger, so the Parcel starts with the int instead of the usual
     * Messenger marker.
     */
    void openPrivacy(int type, Messenger messenger, ICheckPrivacyCallback callback) throws RemoteException;

    void pairing(Messenger messenger, String deviceId, IPairingCallback callback) throws RemoteException;

    void rejectConnection(Messenger messenger, String sd, String dd) throws RemoteException;

    void rejectConnectionParamError(Messenger messenger, String commonOptions) throws RemoteException;

    void removeAdvertisingConfig(Messenger messenger, String serviceId) throws RemoteException;

    void sendBytesByTunnel(Messenger messenger, String payload) throws RemoteException;

    /**
     * pfds crosses as a typed array of file descriptors, which Binder hands to the receiving
     * process as descriptors, not as file contents.
     */
    void sendPayload(Messenger messenger, String targetId, String serviceId, String payload, int dataAmount, ParcelFileDescriptor[] pfds) throws RemoteException;

    void setAccountsUpdateCallback(Messenger messenger, IAccountsUpdateCallback callback) throws RemoteException;

    void setConnectionCallback(Messenger messenger, String sd, IConnectionCallback callback) throws RemoteException;

    void setConnectionCallbackParames(Messenger messenger, String connectOptions, IConnectionCallback callback) throws RemoteException;

    void setPayloadCallback(Messenger messenger, String sd, IPayloadCallback callback) throws RemoteException;

    void showAccountLoginPrompt(Messenger messenger, String sd, IAccountLoginCallback callback) throws RemoteException;

    void startAdvertising(Messenger messenger, String name, String sd, String advertiseOptions, IConnectionCallback callback) throws RemoteException;

    void startIBeaconAdv(Messenger messenger, String sd, String advertiseOptions) throws RemoteException;

    /**
     * Takes platform Bluetooth LE types directly; settings, advertiseData and scanResponse are
     * each nullable on the wire, marked by their own leading int.
     */
    void startOriginalAdvertising(Messenger messenger, String sd, AdvertiseSettings settings, AdvertiseData advertiseData, AdvertiseData scanResponse, IAdvertiseCallback callback) throws RemoteException;

    void startPageAdvertising(Messenger messenger, int flag, String dd) throws RemoteException;

    void startScan(Messenger messenger, String sd, String scanOptions, IScanCallback callback) throws RemoteException;

    /**
     * extra is a nullable Bundle, encoded with the same 1/0 presence marker as the Messenger.
     */
    void startSpecificAdvertising(Messenger messenger, int flag, String extraPage, Bundle extra) throws RemoteException;

    void stopAdvertising(Messenger messenger, String sd) throws RemoteException;

    void stopIBeaconAdv(Messenger messenger, String sd) throws RemoteException;

    void stopOriginalAdvertising(Messenger messenger, String sd) throws RemoteException;

    void stopPageAdvertising(Messenger messenger) throws RemoteException;

    void stopScan(Messenger messenger, String sd) throws RemoteException;

    void stopSpecificAdvertising(Messenger messenger, int flag) throws RemoteException;

    void switchPairing(Messenger messenger, String deviceId, IPairingCallback callback) throws RemoteException;

    void switchSecConn(Messenger messenger, String deviceId, ISecConnCallback callback) throws RemoteException;

    void switchTransferLayer(Messenger messenger, String serviceId, String dd, int dataAmount) throws RemoteException;

    void unbind(Messenger messenger, String deviceId, IBindCallback callback) throws RemoteException;

    void unpairing(Messenger messenger, String deviceId, IPairingCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IClient {
        private static final String DESCRIPTOR = "com.vivo.connbase.IClient";
        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus a running offset, so this one is 1 and the
         * last, unpairing, is 61. The offsets follow the method names in ASCII order, capitals
         * first. Inserting a method in the middle renumbers every later code, and a Proxy and a
         * Stub built from different lists would then dispatch to the wrong method.
         */
        static final int TRANSACTION_CancellConnectionStateChange_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_OnConnectionStateChange_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_P2PConflict_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_PcconnectP2PConnected_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_acceptConnection_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_acceptConnectionParames_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addAdvertisingConfig_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_bind_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_cancelTransmit_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_checkAppAuthorization_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_checkConnectInfo_10 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_checkPrivacy_11 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_checkSession_12 = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_connect_13 = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_disableAdvertisingConfigByServiceID_14 = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_disconnect_15 = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_disconnectP2P_16 = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_disconnectP2pParames_17 = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_disconnectParames_18 = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_dispatchInfo_19 = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_enableAdvertisingConfigByServiceID_20 = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getAdvertisingConfigByServiceID_21 = IBinder.FIRST_CALL_TRANSACTION + 21;
        /**
         * 1 + 22 = 23; this and the next code are the only ones whose reply carries a value after
         * the exception header.
         */
        static final int TRANSACTION_getBrDeviceService_22 = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getCloudConnectService_23 = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getConnectedP2pInfo_24 = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getDeviceId_25 = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getNetWorkFrequency_26 = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getNickNameAvatarUrl_27 = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getRemoteAppVersion_28 = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_isAccountLogin_29 = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_notifyUseBleConnect_30 = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_openAuthorization_31 = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_openPrivacy_32 = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_pairing_33 = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_rejectConnection_34 = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_rejectConnectionParamError_35 = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_removeAdvertisingConfig_36 = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_sendBytesByTunnel_37 = IBinder.FIRST_CALL_TRANSACTION + 37;
        /**
         * 1 + 38 = 39, the only code whose Parcel carries file descriptors.
         */
        static final int TRANSACTION_sendPayload_38 = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_setAccountsUpdateCallback_39 = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_setConnectionCallback_40 = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_setConnectionCallbackParames_41 = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_setPayloadCallback_42 = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_showAccountLoginPrompt_43 = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_startAdvertising_44 = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_startIBeaconAdv_45 = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_startOriginalAdvertising_46 = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_startPageAdvertising_47 = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_startScan_48 = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_startSpecificAdvertising_49 = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_stopAdvertising_50 = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_stopIBeaconAdv_51 = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_stopOriginalAdvertising_52 = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_stopPageAdvertising_53 = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_stopScan_54 = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_stopSpecificAdvertising_55 = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_switchPairing_56 = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_switchSecConn_57 = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_switchTransferLayer_58 = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_unbind_59 = IBinder.FIRST_CALL_TRANSACTION + 59;
        /**
         * Highest code, 1 + 60 = 61; anything above it reaches super.onTransact.
         */
        static final int TRANSACTION_unpairing_60 = IBinder.FIRST_CALL_TRANSACTION + 60;

        /**
         * attachInterface records this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface can find it and same-process callers skip marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when queryLocalInterface finds
         * one under DESCRIPTOR, and otherwise a new Proxy around obj; each call for a foreign
         * binder makes a fresh Proxy.
         */
        public static IClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IClient) {
                return (IClient) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so it returns this; the Proxy instead returns the
            // remote handle it wraps.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a query for this binder's interface name; the reply is the descriptor string
            // alone, with no exception header before it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case takes the same steps: check the token, read the arguments in the exact
            // order the matching Proxy method wrote them, call the implementation, then write the
            // no-exception header. A mismatch in order or type between the two sides misreads
            // later fields instead of failing with a clear error.
            switch (code) {
                // Reads only the presence marker and, when it is nonzero, the Messenger; a 0
                // marker passes null to the implementation.
                case TRANSACTION_CancellConnectionStateChange_0: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is the presence flag the Proxy wrote: 1 means a Messenger
                    // follows, 0 means null and nothing follows. Reading the Messenger without
                    // this check would consume bytes that belong to the next argument.
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    CancellConnectionStateChange(_messenger);
                    reply.writeNoException();
                    return true;
                }
                // Reads the Messenger followed by the callback's binder; the implementation
                // receives the interface built by IOnConnectionStateChange.Stub.asInterface, not
                // the raw IBinder.
                case TRANSACTION_OnConnectionStateChange_1: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    IOnConnectionStateChange _callback = IOnConnectionStateChange.Stub.asInterface(data.readStrongBinder());
                    OnConnectionStateChange(_messenger, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Same layout as OnConnectionStateChange, a Messenger and then one callback
                // binder, here turned into an IP2PConflictCallback.
                case TRANSACTION_P2PConflict_2: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    IP2PConflictCallback _callback = IP2PConflictCallback.Stub.asInterface(data.readStrongBinder());
                    P2PConflict(_messenger, _callback);
                    reply.writeNoException();
                    return true;
                }
                // frequency arrives as a string, not a number, so any parsing belongs to the
                // implementation; a null written by the caller arrives as null.
                case TRANSACTION_PcconnectP2PConnected_3: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _frequency = data.readString();
                    PcconnectP2PConnected(_messenger, _frequency);
                    reply.writeNoException();
                    return true;
                }
                // Reads sd before dd, matching the Proxy's write order; both are strings, so a
                // swapped order on one side would hand each value to the wrong parameter with no
                // error.
                case TRANSACTION_acceptConnection_4: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    String _dd = data.readString();
                    IPayloadCallback _callback = IPayloadCallback.Stub.asInterface(data.readStrongBinder());
                    acceptConnection(_messenger, _sd, _dd, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Carries one commonOptions string where acceptConnection carries sd and dd; the
                // callback type is the same IPayloadCallback.
                case TRANSACTION_acceptConnectionParames_5: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _commonOptions = data.readString();
                    IPayloadCallback _callback = IPayloadCallback.Stub.asInterface(data.readStrongBinder());
                    acceptConnectionParames(_messenger, _commonOptions, _callback);
                    reply.writeNoException();
                    return true;
                }
                // config is read as one string and handed on; nothing at this layer parses it.
                case TRANSACTION_addAdvertisingConfig_6: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _config = data.readString();
                    addAdvertisingConfig(_messenger, _config);
                    reply.writeNoException();
                    return true;
                }
                // Reads deviceId and then an IBindCallback binder; unbind uses the identical
                // layout under its own code.
                case TRANSACTION_bind_7: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    IBindCallback _callback = IBindCallback.Stub.asInterface(data.readStrongBinder());
                    bind(_messenger, _deviceId, _callback);
                    reply.writeNoException();
                    return true;
                }
                // payloadId sits between two strings and must be read with readLong to match the
                // Proxy's writeLong; reading it as an int would leave four bytes behind and garble
                // serviceId.
                case TRANSACTION_cancelTransmit_8: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    long _payloadId = data.readLong();
                    String _serviceId = data.readString();
                    cancelTransmit(_messenger, _deviceId, _payloadId, _serviceId);
                    reply.writeNoException();
                    return true;
                }
                // Carries nothing but the Messenger, and the reply holds only the exception
                // header.
                case TRANSACTION_checkAppAuthorization_9: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    checkAppAuthorization(_messenger);
                    reply.writeNoException();
                    return true;
                }
                // Reads the Messenger and an ICheckConnectInfoCallback binder; that callback's
                // onResult takes a single boolean.
                case TRANSACTION_checkConnectInfo_10: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    ICheckConnectInfoCallback _callback = ICheckConnectInfoCallback.Stub.asInterface(data.readStrongBinder());
                    checkConnectInfo(_messenger, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Starts with type and has no Messenger at all, unlike openPrivacy, which reads
                // type and then a Messenger marker.
                case TRANSACTION_checkPrivacy_11: {
                    data.enforceInterface(DESCRIPTOR);
                    int _type = data.readInt();
                    ICheckPrivacyCallback _callback = ICheckPrivacyCallback.Stub.asInterface(data.readStrongBinder());
                    checkPrivacy(_type, _callback);
                    reply.writeNoException();
                    return true;
                }
                // deviceId precedes serviceId here, the reverse of disconnect, so each method's
                // own order has to be kept on both sides.
                case TRANSACTION_checkSession_12: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    String _serviceId = data.readString();
                    ICheckSessionCallback _callback = ICheckSessionCallback.Stub.asInterface(data.readStrongBinder());
                    checkSession(_messenger, _deviceId, _serviceId, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Three strings in the order deviceName, deviceId, connectOptions, then the
                // callback; since all are read with readString, only their position ties each
                // value to its parameter.
                case TRANSACTION_connect_13: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceName = data.readString();
                    String _deviceId = data.readString();
                    String _connectOptions = data.readString();
                    IConnectionCallback _callback = IConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    connect(_messenger, _deviceName, _deviceId, _connectOptions, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Same two-field layout as the enable, get and remove advertising-config calls: a
                // Messenger, then serviceId.
                case TRANSACTION_disableAdvertisingConfigByServiceID_14: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _serviceId = data.readString();
                    disableAdvertisingConfigByServiceID(_messenger, _serviceId);
                    reply.writeNoException();
                    return true;
                }
                // serviceId is read before deviceId; disconnectP2P uses the same order under a
                // different code.
                case TRANSACTION_disconnect_15: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _serviceId = data.readString();
                    String _deviceId = data.readString();
                    disconnect(_messenger, _serviceId, _deviceId);
                    reply.writeNoException();
                    return true;
                }
                // Identical Parcel layout to disconnect; only the transaction code, 17 versus 16,
                // tells the two apart.
                case TRANSACTION_disconnectP2P_16: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _serviceId = data.readString();
                    String _deviceId = data.readString();
                    disconnectP2P(_messenger, _serviceId, _deviceId);
                    reply.writeNoException();
                    return true;
                }
                // A Messenger plus one commonOptions string, the same shape as disconnectParames
                // and rejectConnectionParamError.
                case TRANSACTION_disconnectP2pParames_17: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _commonOptions = data.readString();
                    disconnectP2pParames(_messenger, _commonOptions);
                    reply.writeNoException();
                    return true;
                }
                // Code 19 (1 + 18), with the same Messenger-then-string layout as
                // disconnectP2pParames.
                case TRANSACTION_disconnectParames_18: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _commonOptions = data.readString();
                    disconnectParames(_messenger, _commonOptions);
                    reply.writeNoException();
                    return true;
                }
                // Reads serviceId, then info, then an IDispatchCallback binder, in the order the
                // Proxy writes them.
                case TRANSACTION_dispatchInfo_19: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _serviceId = data.readString();
                    String _info = data.readString();
                    IDispatchCallback _callback = IDispatchCallback.Stub.asInterface(data.readStrongBinder());
                    dispatchInfo(_messenger, _serviceId, _info, _callback);
                    reply.writeNoException();
                    return true;
                }
                // A Messenger, then serviceId; the implementation gets both exactly as sent,
                // including a null serviceId.
                case TRANSACTION_enableAdvertisingConfigByServiceID_20: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _serviceId = data.readString();
                    enableAdvertisingConfigByServiceID(_messenger, _serviceId);
                    reply.writeNoException();
                    return true;
                }
                // Only the exception header goes into the reply, so this transaction does not
                // return the config.
                case TRANSACTION_getAdvertisingConfigByServiceID_21: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _serviceId = data.readString();
                    getAdvertisingConfigByServiceID(_messenger, _serviceId);
                    reply.writeNoException();
                    return true;
                }
                // Reads no arguments beyond the token. The no-exception header is written before
                // the result binder, and the Proxy reads them in that order; a null result is
                // written as a null binder.
                case TRANSACTION_getBrDeviceService_22: {
                    data.enforceInterface(DESCRIPTOR);
                    IBrDeviceService _result = getBrDeviceService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Same shape as getBrDeviceService under code 24; writing the result before the
                // header would make the Proxy's readException misread it.
                case TRANSACTION_getCloudConnectService_23: {
                    data.enforceInterface(DESCRIPTOR);
                    ICloudConnectService _result = getCloudConnectService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // Code 25 (1 + 24); reads only the Messenger.
                case TRANSACTION_getConnectedP2pInfo_24: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    getConnectedP2pInfo(_messenger);
                    reply.writeNoException();
                    return true;
                }
                // Reads only the Messenger; the reply carries no device id, only the exception
                // header.
                case TRANSACTION_getDeviceId_25: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    getDeviceId(_messenger);
                    reply.writeNoException();
                    return true;
                }
                // Messenger only, under code 27 (1 + 26).
                case TRANSACTION_getNetWorkFrequency_26: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    getNetWorkFrequency(_messenger);
                    reply.writeNoException();
                    return true;
                }
                // Messenger only; nothing but the header goes back in the reply.
                case TRANSACTION_getNickNameAvatarUrl_27: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    getNickNameAvatarUrl(_messenger);
                    reply.writeNoException();
                    return true;
                }
                // Reads deviceId and then packageName, both as strings.
                case TRANSACTION_getRemoteAppVersion_28: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    String _packageName = data.readString();
                    getRemoteAppVersion(_messenger, _deviceId, _packageName);
                    reply.writeNoException();
                    return true;
                }
                // The method is void, so the reply carries no boolean; only the Messenger is read.
                case TRANSACTION_isAccountLogin_29: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    isAccountLogin(_messenger);
                    reply.writeNoException();
                    return true;
                }
                // useBle arrives as an int; 0 gives false and any other value true, matching the
                // Proxy's 1/0 encoding.
                case TRANSACTION_notifyUseBleConnect_30: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    boolean _useBle = data.readInt() != 0;
                    notifyUseBleConnect(_messenger, _useBle);
                    reply.writeNoException();
                    return true;
                }
                // Hands the implementation an ICheckAuthorizationCallback, whose onResult takes
                // one boolean.
                case TRANSACTION_openAuthorization_31: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    ICheckAuthorizationCallback _callback = ICheckAuthorizationCallback.Stub.asInterface(data.readStrongBinder());
                    openAuthorization(_messenger, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads type first and the Messenger marker second, the reverse of the usual
                // layout; the Proxy writes them in that same order.
                case TRANSACTION_openPrivacy_32: {
                    data.enforceInterface(DESCRIPTOR);
                    int _type = data.readInt();
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    ICheckPrivacyCallback _callback = ICheckPrivacyCallback.Stub.asInterface(data.readStrongBinder());
                    openPrivacy(_type, _messenger, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads deviceId and an IPairingCallback; switchPairing and unpairing share this
                // layout and callback type.
                case TRANSACTION_pairing_33: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    IPairingCallback _callback = IPairingCallback.Stub.asInterface(data.readStrongBinder());
                    pairing(_messenger, _deviceId, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads sd then dd with no callback, where acceptConnection adds an
                // IPayloadCallback after them.
                case TRANSACTION_rejectConnection_34: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    String _dd = data.readString();
                    rejectConnection(_messenger, _sd, _dd);
                    reply.writeNoException();
                    return true;
                }
                // A Messenger and one commonOptions string, under code 36 (1 + 35).
                case TRANSACTION_rejectConnectionParamError_35: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _commonOptions = data.readString();
                    rejectConnectionParamError(_messenger, _commonOptions);
                    reply.writeNoException();
                    return true;
                }
                // Takes a serviceId, whereas addAdvertisingConfig takes a whole config string.
                case TRANSACTION_removeAdvertisingConfig_36: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _serviceId = data.readString();
                    removeAdvertisingConfig(_messenger, _serviceId);
                    reply.writeNoException();
                    return true;
                }
                // payload is read with readString; no byte array is sent with this call.
                case TRANSACTION_sendBytesByTunnel_37: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _payload = data.readString();
                    sendBytesByTunnel(_messenger, _payload);
                    reply.writeNoException();
                    return true;
                }
                // Reads three strings, the dataAmount int, then the descriptor array with
                // createTypedArray. The Proxy's writeTypedArray writes a length first, and a null
                // array, written as length -1, comes back as null.
                case TRANSACTION_sendPayload_38: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _targetId = data.readString();
                    String _serviceId = data.readString();
                    String _payload = data.readString();
                    int _dataAmount = data.readInt();
                    // Each descriptor read here is a handle owned by this process, separate from
                    // the caller's own handles.
                    ParcelFileDescriptor[] _pfds = data.createTypedArray(ParcelFileDescriptor.CREATOR);
                    sendPayload(_messenger, _targetId, _serviceId, _payload, _dataAmount, _pfds);
                    reply.writeNoException();
                    return true;
                }
                // Reads the Messenger and an IAccountsUpdateCallback binder, with no other fields.
                case TRANSACTION_setAccountsUpdateCallback_39: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    IAccountsUpdateCallback _callback = IAccountsUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    setAccountsUpdateCallback(_messenger, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads sd and an IConnectionCallback; setConnectionCallbackParames carries
                // connectOptions in the slot where this carries sd.
                case TRANSACTION_setConnectionCallback_40: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    IConnectionCallback _callback = IConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    setConnectionCallback(_messenger, _sd, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Code 42 (1 + 41): a Messenger, connectOptions, then an IConnectionCallback
                // binder.
                case TRANSACTION_setConnectionCallbackParames_41: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _connectOptions = data.readString();
                    IConnectionCallback _callback = IConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    setConnectionCallbackParames(_messenger, _connectOptions, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads sd and an IPayloadCallback, the callback type acceptConnection also takes.
                case TRANSACTION_setPayloadCallback_42: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    IPayloadCallback _callback = IPayloadCallback.Stub.asInterface(data.readStrongBinder());
                    setPayloadCallback(_messenger, _sd, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads sd and then an IAccountLoginCallback binder.
                case TRANSACTION_showAccountLoginPrompt_43: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    IAccountLoginCallback _callback = IAccountLoginCallback.Stub.asInterface(data.readStrongBinder());
                    showAccountLoginPrompt(_messenger, _sd, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads name, sd and advertiseOptions in that order, then an IConnectionCallback,
                // the callback type that connect and the setConnectionCallback calls also take.
                case TRANSACTION_startAdvertising_44: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _name = data.readString();
                    String _sd = data.readString();
                    String _advertiseOptions = data.readString();
                    IConnectionCallback _callback = IConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    startAdvertising(_messenger, _name, _sd, _advertiseOptions, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads sd and advertiseOptions but no callback.
                case TRANSACTION_startIBeaconAdv_45: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    String _advertiseOptions = data.readString();
                    startIBeaconAdv(_messenger, _sd, _advertiseOptions);
                    reply.writeNoException();
                    return true;
                }
                // Each of the three Bluetooth LE objects has its own presence marker, so any of
                // them may be null on its own; each present object is rebuilt with its type's
                // CREATOR before the next marker is read.
                case TRANSACTION_startOriginalAdvertising_46: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    AdvertiseSettings _settings = (data.readInt() != 0 ? AdvertiseSettings.CREATOR.createFromParcel(data) : null);
                    AdvertiseData _advertiseData = (data.readInt() != 0 ? AdvertiseData.CREATOR.createFromParcel(data) : null);
                    AdvertiseData _scanResponse = (data.readInt() != 0 ? AdvertiseData.CREATOR.createFromParcel(data) : null);
                    IAdvertiseCallback _callback = IAdvertiseCallback.Stub.asInterface(data.readStrongBinder());
                    startOriginalAdvertising(_messenger, _sd, _settings, _advertiseData, _scanResponse, _callback);
                    reply.writeNoException();
                    return true;
                }
                // flag is read as an int before dd; both are passed on unchecked.
                case TRANSACTION_startPageAdvertising_47: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    int _flag = data.readInt();
                    String _dd = data.readString();
                    startPageAdvertising(_messenger, _flag, _dd);
                    reply.writeNoException();
                    return true;
                }
                // Reads sd, scanOptions, then an IScanCallback binder.
                case TRANSACTION_startScan_48: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    String _scanOptions = data.readString();
                    IScanCallback _callback = IScanCallback.Stub.asInterface(data.readStrongBinder());
                    startScan(_messenger, _sd, _scanOptions, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads flag, extraPage, then a nullable Bundle marked like the Messenger; a 0
                // marker passes null as extra.
                case TRANSACTION_startSpecificAdvertising_49: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    int _flag = data.readInt();
                    String _extraPage = data.readString();
                    Bundle _extra = (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    startSpecificAdvertising(_messenger, _flag, _extraPage, _extra);
                    reply.writeNoException();
                    return true;
                }
                // Reads the Messenger and sd only.
                case TRANSACTION_stopAdvertising_50: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    stopAdvertising(_messenger, _sd);
                    reply.writeNoException();
                    return true;
                }
                // Reads the Messenger and sd only; the advertiseOptions given to startIBeaconAdv
                // are not sent here.
                case TRANSACTION_stopIBeaconAdv_51: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    stopIBeaconAdv(_messenger, _sd);
                    reply.writeNoException();
                    return true;
                }
                // Only sd is read; none of the settings or data objects given to
                // startOriginalAdvertising are sent back.
                case TRANSACTION_stopOriginalAdvertising_52: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    stopOriginalAdvertising(_messenger, _sd);
                    reply.writeNoException();
                    return true;
                }
                // Takes no flag or dd, unlike startPageAdvertising.
                case TRANSACTION_stopPageAdvertising_53: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    stopPageAdvertising(_messenger);
                    reply.writeNoException();
                    return true;
                }
                // Reads the Messenger and sd; the scanOptions and callback from startScan are not
                // sent again.
                case TRANSACTION_stopScan_54: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _sd = data.readString();
                    stopScan(_messenger, _sd);
                    reply.writeNoException();
                    return true;
                }
                // Reads flag only; the extraPage and Bundle from the start call are not sent.
                case TRANSACTION_stopSpecificAdvertising_55: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    int _flag = data.readInt();
                    stopSpecificAdvertising(_messenger, _flag);
                    reply.writeNoException();
                    return true;
                }
                // Same Messenger, deviceId, IPairingCallback layout as pairing, under code 57 (1 +
                // 56).
                case TRANSACTION_switchPairing_56: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    IPairingCallback _callback = IPairingCallback.Stub.asInterface(data.readStrongBinder());
                    switchPairing(_messenger, _deviceId, _callback);
                    reply.writeNoException();
                    return true;
                }
                // The only case that takes an ISecConnCallback.
                case TRANSACTION_switchSecConn_57: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    ISecConnCallback _callback = ISecConnCallback.Stub.asInterface(data.readStrongBinder());
                    switchSecConn(_messenger, _deviceId, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Reads serviceId, dd, then dataAmount as an int; sendPayload carries a dataAmount
                // int as well.
                case TRANSACTION_switchTransferLayer_58: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _serviceId = data.readString();
                    String _dd = data.readString();
                    int _dataAmount = data.readInt();
                    switchTransferLayer(_messenger, _serviceId, _dd, _dataAmount);
                    reply.writeNoException();
                    return true;
                }
                // Same layout as bind, code 60 (1 + 59).
                case TRANSACTION_unbind_59: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    IBindCallback _callback = IBindCallback.Stub.asInterface(data.readStrongBinder());
                    unbind(_messenger, _deviceId, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Last code, 61; same layout as pairing.
                case TRANSACTION_unpairing_60: {
                    data.enforceInterface(DESCRIPTOR);
                    Messenger _messenger = (data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null);
                    String _deviceId = data.readString();
                    IPairingCallback _callback = IPairingCallback.Stub.asInterface(data.readStrongBinder());
                    unpairing(_messenger, _deviceId, _callback);
                    reply.writeNoException();
                    return true;
                }
                // Codes this switch does not know go to Binder.onTransact, which handles the
                // platform's own codes and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IClient {
            /**
             * The service's binder; every method sends through it, and asBinder exposes it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * A null Messenger is still sent, as a lone 0 marker, so the call reaches the service
             * either way.
             */
            @Override
            public void CancellConnectionStateChange(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the Messenger's own fields, or only 0 for null;
                    // Stub.onTransact reads the marker first to know which case it has.
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_CancellConnectionStateChange_0, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; a successful
                    // call leaves only the no-exception header to read.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact
                    // throws a RemoteException, for instance after the service process has died.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * callback is sent as its binder; a null callback is written as a null binder, not
             * skipped, so the field the Stub reads next is still there.
             */
            @Override
            public void OnConnectionStateChange(Messenger messenger, IOnConnectionStateChange callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_OnConnectionStateChange_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same write order as OnConnectionStateChange, a Messenger then a callback binder, but
             * under code 3 (1 + 2).
             */
            @Override
            public void P2PConflict(Messenger messenger, IP2PConflictCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_P2PConflict_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * frequency is written with writeString, so null is allowed and reaches the service as
             * null.
             */
            @Override
            public void PcconnectP2PConnected(Messenger messenger, String frequency) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(frequency);
                    mRemote.transact(Stub.TRANSACTION_PcconnectP2PConnected_3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes sd before dd; the service reads them in the same order, since two strings
             * cannot be told apart by type.
             */
            @Override
            public void acceptConnection(Messenger messenger, String sd, String dd, IPayloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    data.writeString(dd);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_acceptConnection_4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the Messenger, commonOptions and the IPayloadCallback binder, then sends them
             * under code 6 (1 + 5).
             */
            @Override
            public void acceptConnectionParames(Messenger messenger, String commonOptions, IPayloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(commonOptions);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_acceptConnectionParames_5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends config as one string under code 7 (1 + 6); nothing comes back in the reply but
             * the exception header.
             */
            @Override
            public void addAdvertisingConfig(Messenger messenger, String config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(config);
                    mRemote.transact(Stub.TRANSACTION_addAdvertisingConfig_6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Blocks until the service's bind returns; since the method is void, any outcome has
             * to come through callback or the Messenger.
             */
            @Override
            public void bind(Messenger messenger, String deviceId, IBindCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_bind_7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * payloadId is written with writeLong between the two strings, for example deviceId,
             * 42L, serviceId; the service's readLong has to sit at the same position.
             */
            @Override
            public void cancelTransmit(Messenger messenger, String deviceId, long payloadId, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeLong(payloadId);
                    data.writeString(serviceId);
                    mRemote.transact(Stub.TRANSACTION_cancelTransmit_8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes only the token and the Messenger; code 10 (1 + 9).
             */
            @Override
            public void checkAppAuthorization(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_checkAppAuthorization_9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the Messenger and the ICheckConnectInfoCallback binder under code 11 (1 + 10).
             */
            @Override
            public void checkConnectInfo(Messenger messenger, ICheckConnectInfoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_checkConnectInfo_10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The only Proxy method with arguments that writes no Messenger marker; type follows
             * the token directly.
             */
            @Override
            public void checkPrivacy(int type, ICheckPrivacyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_checkPrivacy_11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes deviceId, then serviceId, then the ICheckSessionCallback binder, whose own
             * method takes two strings.
             */
            @Override
            public void checkSession(Messenger messenger, String deviceId, String serviceId, ICheckSessionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeString(serviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_checkSession_12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the three strings in the order the Stub reads them, deviceName, deviceId,
             * connectOptions, and then the callback binder.
             */
            @Override
            public void connect(Messenger messenger, String deviceName, String deviceId, String connectOptions, IConnectionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceName);
                    data.writeString(deviceId);
                    data.writeString(connectOptions);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_connect_13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 15 (1 + 14); writes a Messenger and serviceId.
             */
            @Override
            public void disableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(serviceId);
                    mRemote.transact(Stub.TRANSACTION_disableAdvertisingConfigByServiceID_14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes serviceId before deviceId, the reverse of checkSession's order.
             */
            @Override
            public void disconnect(Messenger messenger, String serviceId, String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(serviceId);
                    data.writeString(deviceId);
                    mRemote.transact(Stub.TRANSACTION_disconnect_15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same bytes as disconnect; only code 17 instead of 16 makes the service run
             * disconnectP2P.
             */
            @Override
            public void disconnectP2P(Messenger messenger, String serviceId, String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(serviceId);
                    data.writeString(deviceId);
                    mRemote.transact(Stub.TRANSACTION_disconnectP2P_16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes a Messenger and commonOptions under code 18 (1 + 17).
             */
            @Override
            public void disconnectP2pParames(Messenger messenger, String commonOptions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(commonOptions);
                    mRemote.transact(Stub.TRANSACTION_disconnectP2pParames_17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes a Messenger and commonOptions under code 19 (1 + 18), the same layout as
             * disconnectP2pParames.
             */
            @Override
            public void disconnectParames(Messenger messenger, String commonOptions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(commonOptions);
                    mRemote.transact(Stub.TRANSACTION_disconnectParames_18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes serviceId, then info, then the IDispatchCallback binder.
             */
            @Override
            public void dispatchInfo(Messenger messenger, String serviceId, String info, IDispatchCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(serviceId);
                    data.writeString(info);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_dispatchInfo_19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 21 (1 + 20); the Messenger and serviceId only.
             */
            @Override
            public void enableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(serviceId);
                    mRemote.transact(Stub.TRANSACTION_enableAdvertisingConfigByServiceID_20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Void like the calls around it: the reply is checked for an exception and nothing
             * else is read.
             */
            @Override
            public void getAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(serviceId);
                    mRemote.transact(Stub.TRANSACTION_getAdvertisingConfigByServiceID_21, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reads the exception header first and only then the result binder, matching the order
             * the Stub writes them. The return inside try still runs the finally block, but only
             * after the binder has been read, so recycling does not lose it.
             */
            @Override
            public IBrDeviceService getBrDeviceService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBrDeviceService_22, data, reply, 0);
                    reply.readException();
                    return IBrDeviceService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same flow as getBrDeviceService under code 24, converting the reply binder with
             * ICloudConnectService.Stub.asInterface.
             */
            @Override
            public ICloudConnectService getCloudConnectService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCloudConnectService_23, data, reply, 0);
                    reply.readException();
                    return ICloudConnectService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes only the Messenger; code 25 (1 + 24).
             */
            @Override
            public void getConnectedP2pInfo(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_getConnectedP2pInfo_24, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes only the Messenger; the reply is checked for an exception and then dropped.
             */
            @Override
            public void getDeviceId(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_getDeviceId_25, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Messenger only, under code 27 (1 + 26).
             */
            @Override
            public void getNetWorkFrequency(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_getNetWorkFrequency_26, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Messenger only, under code 28 (1 + 27).
             */
            @Override
            public void getNickNameAvatarUrl(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_getNickNameAvatarUrl_27, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes deviceId and then packageName after the Messenger.
             */
            @Override
            public void getRemoteAppVersion(Messenger messenger, String deviceId, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_getRemoteAppVersion_28, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the Messenger; the void return means no login state is read from the
             * reply.
             */
            @Override
            public void isAccountLogin(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_isAccountLogin_29, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * useBle is written as 1 or 0, since this layer encodes booleans as ints; the Stub
             * maps nonzero back to true.
             */
            @Override
            public void notifyUseBleConnect(Messenger messenger, boolean useBle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeInt(useBle ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_notifyUseBleConnect_30, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the Messenger and the ICheckAuthorizationCallback binder under code 32 (1 +
             * 31).
             */
            @Override
            public void openAuthorization(Messenger messenger, ICheckAuthorizationCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_openAuthorization_31, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes type before the Messenger marker; moving the Messenger first to match the
             * other methods would make the Stub read the marker as type.
             */
            @Override
            public void openPrivacy(int type, Messenger messenger, ICheckPrivacyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_openPrivacy_32, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes deviceId and the IPairingCallback binder under code 34 (1 + 33).
             */
            @Override
            public void pairing(Messenger messenger, String deviceId, IPairingCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_pairing_33, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes sd and then dd with no callback binder after them.
             */
            @Override
            public void rejectConnection(Messenger messenger, String sd, String dd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    data.writeString(dd);
                    mRemote.transact(Stub.TRANSACTION_rejectConnection_34, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes a Messenger and commonOptions under code 36 (1 + 35).
             */
            @Override
            public void rejectConnectionParamError(Messenger messenger, String commonOptions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(commonOptions);
                    mRemote.transact(Stub.TRANSACTION_rejectConnectionParamError_35, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes a Messenger and serviceId under code 37 (1 + 36).
             */
            @Override
            public void removeAdvertisingConfig(Messenger messenger, String serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(serviceId);
                    mRemote.transact(Stub.TRANSACTION_removeAdvertisingConfig_36, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * payload goes out with writeString, so a null payload is sent as a null string.
             */
            @Override
            public void sendBytesByTunnel(Messenger messenger, String payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(payload);
                    mRemote.transact(Stub.TRANSACTION_sendBytesByTunnel_37, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Flags 0 on writeTypedArray leave the caller's descriptors open after the write, so
             * the caller keeps ownership of its own copies. The array length is written first, and
             * a null array is written as -1.
             */
            @Override
            public void sendPayload(Messenger messenger, String targetId, String serviceId, String payload, int dataAmount, ParcelFileDescriptor[] pfds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(targetId);
                    data.writeString(serviceId);
                    data.writeString(payload);
                    data.writeInt(dataAmount);
                    data.writeTypedArray(pfds, 0);
                    mRemote.transact(Stub.TRANSACTION_sendPayload_38, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the Messenger and the IAccountsUpdateCallback binder, nothing more.
             */
            @Override
            public void setAccountsUpdateCallback(Messenger messenger, IAccountsUpdateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setAccountsUpdateCallback_39, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes sd and the IConnectionCallback binder after the Messenger.
             */
            @Override
            public void setConnectionCallback(Messenger messenger, String sd, IConnectionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setConnectionCallback_40, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes connectOptions in the slot where setConnectionCallback writes sd, under code
             * 42 (1 + 41).
             */
            @Override
            public void setConnectionCallbackParames(Messenger messenger, String connectOptions, IConnectionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(connectOptions);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setConnectionCallbackParames_41, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes sd and the IPayloadCallback binder under code 43 (1 + 42).
             */
            @Override
            public void setPayloadCallback(Messenger messenger, String sd, IPayloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setPayloadCallback_42, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes sd and the IAccountLoginCallback binder under code 44 (1 + 43).
             */
            @Override
            public void showAccountLoginPrompt(Messenger messenger, String sd, IAccountLoginCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_showAccountLoginPrompt_43, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes name, sd and advertiseOptions in that order, then the callback binder.
             */
            @Override
            public void startAdvertising(Messenger messenger, String name, String sd, String advertiseOptions, IConnectionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(name);
                    data.writeString(sd);
                    data.writeString(advertiseOptions);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startAdvertising_44, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes sd and advertiseOptions with no callback, under code 46 (1 + 45).
             */
            @Override
            public void startIBeaconAdv(Messenger messenger, String sd, String advertiseOptions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    data.writeString(advertiseOptions);
                    mRemote.transact(Stub.TRANSACTION_startIBeaconAdv_45, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Each nullable platform object gets its own 1/0 marker. For example, settings
             * present, advertiseData null and scanResponse present writes 1, settings, 0, 1,
             * scanResponse; the Stub reads the markers in the same sequence.
             */
            @Override
            public void startOriginalAdvertising(Messenger messenger, String sd, AdvertiseSettings settings, AdvertiseData advertiseData, AdvertiseData scanResponse, IAdvertiseCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    if (settings != null) { data.writeInt(1); settings.writeToParcel(data, 0); } else { data.writeInt(0); }
                    if (advertiseData != null) { data.writeInt(1); advertiseData.writeToParcel(data, 0); } else { data.writeInt(0); }
                    if (scanResponse != null) { data.writeInt(1); scanResponse.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startOriginalAdvertising_46, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes flag as an int and then dd, the order the Stub reads them.
             */
            @Override
            public void startPageAdvertising(Messenger messenger, int flag, String dd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeInt(flag);
                    data.writeString(dd);
                    mRemote.transact(Stub.TRANSACTION_startPageAdvertising_47, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes sd, scanOptions and the IScanCallback binder under code 49 (1 + 48).
             */
            @Override
            public void startScan(Messenger messenger, String sd, String scanOptions, IScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    data.writeString(scanOptions);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startScan_48, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * extra uses the same presence marker as the Messenger, so a null Bundle costs a
             * single 0 int.
             */
            @Override
            public void startSpecificAdvertising(Messenger messenger, int flag, String extraPage, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeInt(flag);
                    data.writeString(extraPage);
                    if (extra != null) { data.writeInt(1); extra.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_startSpecificAdvertising_49, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the Messenger and sd under code 51 (1 + 50).
             */
            @Override
            public void stopAdvertising(Messenger messenger, String sd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    mRemote.transact(Stub.TRANSACTION_stopAdvertising_50, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the Messenger and sd under code 52 (1 + 51).
             */
            @Override
            public void stopIBeaconAdv(Messenger messenger, String sd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    mRemote.transact(Stub.TRANSACTION_stopIBeaconAdv_51, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes only sd after the Messenger; no LE objects are sent.
             */
            @Override
            public void stopOriginalAdvertising(Messenger messenger, String sd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    mRemote.transact(Stub.TRANSACTION_stopOriginalAdvertising_52, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Messenger only, under code 54 (1 + 53).
             */
            @Override
            public void stopPageAdvertising(Messenger messenger) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_stopPageAdvertising_53, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the Messenger and sd under code 55 (1 + 54).
             */
            @Override
            public void stopScan(Messenger messenger, String sd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(sd);
                    mRemote.transact(Stub.TRANSACTION_stopScan_54, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes flag only, under code 56 (1 + 55).
             */
            @Override
            public void stopSpecificAdvertising(Messenger messenger, int flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeInt(flag);
                    mRemote.transact(Stub.TRANSACTION_stopSpecificAdvertising_55, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same bytes as pairing; code 57 (1 + 56) selects switchPairing on the service side.
             */
            @Override
            public void switchPairing(Messenger messenger, String deviceId, IPairingCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_switchPairing_56, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes deviceId and the ISecConnCallback binder under code 58 (1 + 57).
             */
            @Override
            public void switchSecConn(Messenger messenger, String deviceId, ISecConnCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_switchSecConn_57, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes serviceId, dd and then dataAmount as an int, matching the Stub's reads.
             */
            @Override
            public void switchTransferLayer(Messenger messenger, String serviceId, String dd, int dataAmount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(serviceId);
                    data.writeString(dd);
                    data.writeInt(dataAmount);
                    mRemote.transact(Stub.TRANSACTION_switchTransferLayer_58, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same bytes as bind; code 60 (1 + 59) selects unbind.
             */
            @Override
            public void unbind(Messenger messenger, String deviceId, IBindCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unbind_59, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same bytes as pairing, sent under the last code, 61 (1 + 60).
             */
            @Override
            public void unpairing(Messenger messenger, String deviceId, IPairingCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messenger != null) { data.writeInt(1); messenger.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(deviceId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unpairing_60, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
