package com.vivo.connect;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Bundle;

import com.vivo.connbase.IBrDeviceObserver;
import com.vivo.connbase.IClient;
import com.vivo.connbase.ICloudDeviceObserver;
import com.vivo.connbase.connectcenter.bean.BrDeviceInfo;
import com.vivo.connbase.connectcenter.bean.CloudDeviceInfo;
import com.vivo.connect.config.AdvertisingConfig;
import com.vivo.connect.discovery.AdvertiseOptions;
import com.vivo.connect.discovery.ScanCallback;
import com.vivo.connect.discovery.ScanOptions;
import com.vivo.connect.parames.CommonOptions;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.tasks.TaskImpl;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;

import java.util.List;

/**
 * 对外的接口类，APP调用所有的ConnectBase方法都在里面
 */
public abstract class ConnectClient {

    /**
     * The maximum number of bytes allowed for passing through the p2p tunnel each time
     */
    public static final int MAX_BYTES_LENGTH_PERMIT_P2P = 5 * 1024;
    /**
     * The maximum number of bytes allowed to pass through the Ble tunnel each time
     */
    public static final int MAX_BYTES_LENGTH_PERMIT_BLE = 5 * 1024;

    /**
     * Checks whether the application is authorized
     */
    public abstract Task<Boolean> checkAppAuthorization();

    /**
     * Opens the authorization prompt
     * @param checkAuthorizationCallback receives the authorization result
     */
    public abstract Task<Boolean> openAuthorization(CheckAuthorizationCallback checkAuthorizationCallback);

    /**
     * Used to determine whether to process and protect user privacy
     *
     * @param checkPrivacyCallback 控制用户隐私是否已经处理
     */
    public abstract Task<Boolean> checkPrivacy(int pivacyStep,CheckPrivacyCallback checkPrivacyCallback);

    /**
     * Open and confirm user privacy
     *
     * @param checkPrivacyCallback 控制vivo隐私协议是否已经处理
     */
    public abstract Task<Boolean> openPrivacy(int pivacyStep,CheckPrivacyCallback checkPrivacyCallback);


    /**
     * Used to determine whether the account is logged in
     */
    public abstract Task<Boolean> isAccountLogin();

    /**
     * Checks the connection information
     * @param checkConnectInfoCallback receives the connection information
     */
    public abstract TaskImpl<Void> checkConnectInfo(CheckConnectInfoCallback checkConnectInfoCallback);

    /**
     * Get the network frequency
     * 获取网络频率
     */
    public abstract Task<String> getNetWorkFrequency();

    /**
     *
     * 获取vivo nickName and avatarUrl
     */
    public abstract Task<String> getNickNameAvatarUrl();

    /**
     * 获取手机的device id
     */
    public abstract Task<String> getDeviceId();

    /**
     * Starts advertising with the given BLE settings and data
     * @param advertiseData BLE广播包信息
     * @param callback 广播回调
     */
    public abstract Task<Void> startOriginalAdvertising(String serviceId, AdvertiseSettings advertiseSettings,
                                                      AdvertiseData advertiseData, AdvertiseData scanResponse,
                                                      AdvertiseCallback callback);

    /**
     * Stops the advertising started by startOriginalAdvertising
     * @param serviceId   The originator sending the request    sender
     */
    public abstract Task<Void> stopOriginalAdvertising(String serviceId);


    /**
     * Registers a callback for P2P conflicts.
     *
     * @param p2pScanCallback   Receive a callback for incoming P2p information
     */
    public abstract TaskImpl<Void> P2PConflict(P2PConflictCallback p2pScanCallback);



    /**
     * Disconnect the specified P2P GO/GC tcp link,or disconnect P2P if you use android
     */
    @Deprecated
    public abstract Task<Void> disconnectP2p(String serviceId, String deviceId);

    /**
     * Options form of the deprecated disconnectP2p(serviceId, deviceId). Both overloads are
     * abstract, so every implementation must provide both as long as the deprecated one stays
     * declared.
     */
    public abstract Task<Void> disconnectP2p(CommonOptions commonOptions);


    /**
     * The P2P connection information was fetched successfully
     */
    public abstract Task<String> getConnectedP2pInfo();

    /**
     * Start scanning BLE radios
     * @param serviceId Scan the incoming callback of the listener method that matches the uuid of the devices.
     * @param scanOptions 扫描的参数
     * @param callback  扫描一些广播包获取信息的回调
     */
    public abstract Task<Void> startScan(String serviceId, ScanOptions scanOptions, ScanCallback callback);

    /**
     * Stop scanning BLE radios
     * @param serviceId The originator of the request.
     */
    public abstract Task<Void> stopScan(String serviceId);

    /**
     * Start iBeacon broadcasting
     * @param serviceId   The originator of the request.
     * @param advertiseOptions   Advertising parameters
     */
    public abstract Task<Void> startIBeaconAdv(String serviceId, AdvertiseOptions advertiseOptions);

    /**
     * 开启P2P长连接
     * @param deviceId 对方设备的标识
     */
    public abstract Task<Void> pcconnectP2PConnected(String deviceId);


    /**
     * The page advertisement is turned on
     * @param serviceId   sender's  serviceId
     */
    public abstract Task<Void> startPageAdvertising(int maxNumber,String serviceId);

    /**
     * The page advertisement stops
     */
    public abstract Task<Void> stopPageAdvertising();

    /**
     * Disable a service that has already been enabled for advertising
     * @param serviceId   Is a service that is already open for advertising
     */
    public abstract void disableAdvertiseConfigByServiceID(String serviceId);

    /**
     * Enable a service that has been disable for broadcasting
     * @param serviceId   is a broadcast service that is already disable
     */
    public abstract void enableAdvertiseConfigByServiceID(String serviceId);

    /**
     * Gets advertise tasks that already exist
     * @param serviceId   is an existing broadcast service
     */
    public abstract Task<String> getAdvertiseConfigByServiceID(String serviceId);

    /**
      * Add a broadcast service
     * @param advertisingConfig  advertisingConfig broadcast task
     */
    public abstract void addAdvertiseConfig(AdvertisingConfig advertisingConfig);

    /**
     * Remove a broadcast service
     * @param serviceId Removes a broadcast service
     */
    public abstract void removeAdvertiseConfig(String serviceId);


    /**
     * Turn on the advertisement for the specific page
     * @param advertiseCode The broadcast code of the corresponding application
     * @param serviceId   sender's  serviceId
     * @param config       advertising configuration
     */
    public abstract Task<Void> startSpecificAdvertising(int advertiseCode,String serviceId,Bundle config);

    /**
     * Close the advertisement for the specific page
     * @param advertiseCode The broadcast code of the corresponding application
     */
    public abstract Task<Void> stopSpecificAdvertising(int advertiseCode);



    /**
     * User notification initiates BLE connection
     * @param isUse If true,connect bleDevice using BLE or else is network
     */
    public abstract TaskImpl<Void> notifyUseBleConnect(boolean isUse);

    /**
     * Cancels the connection state change listener
     *
     */
    public abstract TaskImpl<Void> cancellConnectionStateChange();

    /**
     * Sets the service listener
     *
     */
    public abstract void setServiceListener(ConnectServiceListener mConnectionStateReceiver);

    /**
     * Sets the connection state change listener
     *
     */
    public abstract TaskImpl<Void> onConnectionStateChange(OnConnectionStateChange mOnConnectionStateChange);

    /**
     * 停止iBeacon广播的流程
     * @param sender   The originator of the request.
     */
    public abstract Task<Void> stopIBeaconAdv(String sender);

    /**
     * Start the broadcast flow.
     * 开启广播流程
     * @param advertiseName The name to advertise
     * @param options Connection parameters (such as WiFi-Aware quality of service).
     * @param callback Receive a callback whenever the incoming BLE broadcast packet changes,
     *                                                  such as being stopped or running out of its time to live.
     */
    public abstract Task<Void> startAdvertising(String serviceId, String advertiseName,
                                                AdvertiseOptions options, ConnectionCallback callback);

    /**
     * Stop the broadcast flow.
     * 关闭广播流程
     * @param serviceId The sender
     */
    public abstract Task<Void> stopAdvertising(String serviceId);

    /**
     * Check server connection status.
     * @param sender           The originator of the request.
     * @param receiver          The listener of the incoming connection.
     */
    public abstract Task<Void> checkConnectState(String sender, String receiver, CheckConnectStateCallback checkConnectStateCallback);

    /**
     * Start pairing with a remote device.
     * @param remotedeviceId The receiver of this pairing request.
     * @param connectCallback A pairing request callback that will be notified of any incoming events
     */
    public abstract Task<Void> pairing(String remotedeviceId, PairingCallback connectCallback);
    /**
     * Same arguments as pairing. The peer is named by remotedeviceId and events are reported to
     * the PairingCallback.
     */
    public abstract Task<Void> switchPairing(String remotedeviceId, PairingCallback connectCallback);
    /**
     * Counterpart of pairing for a remote device id. It reuses PairingCallback rather than a
     * callback type of its own.
     */
    public abstract Task<Void> unpairing(String remotedeviceId, PairingCallback connectCallback);

    /**
     * Whether the two devices switch from the SEC-Connect channel to the P2P channel
     * @param secConnCallback 回调
     */
    public abstract Task<Void> switchSecConn(String remotedeviceId, SecConnCallback secConnCallback);

    /**
     * Device binding function
     */
    public abstract Task<Void> bind(String syncString, BindCallback bindCallback);

    /**
     * Counterpart of bind, with the same parameter types: a sync string and a BindCallback.
     */
    public abstract Task<Void> unbind(String syncString, BindCallback bindCallback);

    /**
     * Returns the remote version as a String, unlike getConnectBaseVersion, which returns an int.
     */
    public abstract Task<String> getRemoteAppVersion(String uid,String remoteId);

    /**
     * Per the limits declared above, each payload should stay within MAX_BYTES_LENGTH_PERMIT_P2P
     * or MAX_BYTES_LENGTH_PERMIT_BLE, both 5 * 1024 = 5120 bytes. This declaration itself checks
     * nothing.
     */
    public abstract Task<Void> sendBytesByTunnel(Payload payload);

    /**
     * The Task carries no value, so any result data can reach the caller only through
     * DispatchCallback.
     */
    public abstract Task<Void> dispatchInfo(String sender, String receiver, DispatchCallback dispatchCallback);

    /**
     * Connect to a remote device.
     * @param sender   The name of the current connection initiator.
     * @param receiver The same identifier used when the advertiser called StartAdvertising.
     * @param connectOptions   Connection parameters (such as WiFi-Aware quality of service).
     * @param connectionCallback A connection request callback that will be notified of any incoming events (Data, Status)
     */
    public abstract Task<Void> connect(String sender, String receiver, ConnectOptions connectOptions,
                                       ConnectionCallback connectionCallback);

    /**
     * Reject an incoming connection.
     * 拒绝连接
     * @param sender   The listener of the request.
     * @param receiver The originator of the incoming connection.
     */
    public abstract Task<Void> rejectConnection(String sender, String receiver);

    /**
     * Options form of rejectConnection(sender, receiver). In that overload sender is the local
     * listener and receiver the remote originator, the reverse of the roles in connect.
     */
    public abstract Task<Void> rejectConnection(CommonOptions connectOptions);


    /**
     * Set a ConnectionCallback on for an endpoint.
     * 在设置连接时配置回调
     * @param uuid It needs to match the UUID of the endpoint.
     * @param connectionCallback Callbacks to be notified of connection-related changes.
     */
    @Deprecated
    public abstract Task<Void> setConnectionCallback(String uuid, ConnectionCallback connectionCallback);

    /**
     * Replaces the deprecated uuid form. It takes ConnectOptions, while the reject, disconnect and
     * accept overloads take CommonOptions, so the two option types are not interchangeable here.
     */
    public abstract Task<Void> setConnectionCallback(ConnectOptions connectOptions,
                                                     ConnectionCallback connectionCallback);

    /**
     * Disconnect from a single remote endpoint.
     * @param receiver The device ID of the endpoint.
     */
    @Deprecated
    public abstract Task<Void> disconnect(String sender, String receiver);

    /**
     * Options form of the deprecated disconnect(sender, receiver). The parameter keeps the name
     * connectOptions although its type is CommonOptions.
     */
    public abstract Task<Void> disconnect(CommonOptions connectOptions);


    /**
     * Sets the PayloadCallback for a server apart from acceptConnection, which otherwise supplies
     * one when a connection is accepted.
     */
    public abstract Task<Void> setPayloadCallback(String server, PayloadCallback payloadCallback);

    /**
     * 是否允许切换TCP通道
     */
    public abstract Task<Void> switchTransferLayer(String service, String receiver, @DataAmount int dataAmount);

    /**
     * Accepts a connection request
     * @param sender    The originator of the connection request.
     * @param receiver  The specific device to which the asynchronous response connection request is sent.
     * @param payloadCallback  An asynchronous response callback to be informed of events related to
     *                          payload exchange.
     */
    @Deprecated
    public abstract Task<Void> acceptConnection(String sender,String receiver,
                                                PayloadCallback payloadCallback);

    /**
     * Options form of the deprecated acceptConnection(sender, receiver, payloadCallback). The
     * PayloadCallback is still passed separately rather than inside the options.
     */
    public abstract Task<Void> acceptConnection(CommonOptions connectOptions,
                                                PayloadCallback payloadCallback);


    /**
     * 发送消息
     * @param sender   The schedule for sending the payload
     * @param receiver The device to which the payload is sent
     * @param payload  The data that must be delivered
     * @param dataAmount  通讯方式
     */
    public abstract Task<Void> sendPayload(String sender, String receiver,
                                           Payload payload, @DataAmount int dataAmount);

    /**
     * sequenceId selects which transfer between sender and receiver to stop. It is a long, so it
     * must not be narrowed to int on the way in.
     */
    public abstract Task<Void> cancelTransmit(String sender, String receiver, long sequenceId);

    /**
     * Get the list of currently connected BR devices(iOS BR/EDR devices)
     */
    public abstract List<BrDeviceInfo> getAllConnectedBrDevice();

    /**
     * Gets the list of currently bound devices
     */
    public abstract List<CloudDeviceInfo> getAllBoundDevice();

    /**
     * Gets the connectBase version number
     */
    public abstract int getConnectBaseVersion();

    /**
     * Get the connectBase API interface for upper-layer services
     */
    public abstract IClient getConnectApi();

    /**
     * Add a listener for device binding and unbinding
     */
    public abstract void setCloudDeviceObserver(ICloudDeviceObserver cloudDeviceObserver);

    /**
     * Add a listener for BR device connection and disconnection
     * @param address The iOS BR/EDR address of the remote connected device
     */
    public abstract void setBrDeviceObserver(String address, IBrDeviceObserver brDeviceObserver);

    /**
     * Reset Service Removal
     */
    public abstract void release();

    /**
     * Pop up an invitation box for the user to log in to their Vivo ID and enable scenarios such as synchronization
     */
    public abstract Task<Void> showAccountLoginPrompt(String tip, AccountLoginCallback accountLoginCallback);

    /**
     * Sets the callback to notify that the logged in Vivo account has changed
     */
    public abstract void setAccountsUpdateCallback(AccountsUpdateCallback accountsUpdateCallback);
}
