/*
 * Implements the link's client proxy on the hand-off app SDK singleton. initHandleOff registers a
 * message listener and builds the SDK with login, hand-off and app-online listeners. Their events
 * become LinkCallback calls on devices fetched from or created in DeviceCache under
 * FrameType.HANDLE_OFF. Outgoing link messages go through sendmsg as MSG_TYPE_LINK_DATA, and
 * incoming messages of that type are routed to ChannelCore. release unregisters the listener and
 * releases the SDK. Scanning and file channels are not offered here: startScan returns
 * NO_ACTION_OP and openFileChannel fails with it.
 */
package com.vivo.vsync.sdk.device.connbase;

import android.content.Context;
import android.content.Intent;

import com.vivo.handoff.appsdk.HandOffAppSdk;
import com.vivo.handoff.appsdk.IAppSdk;
import com.vivo.handoff.appsdk.entity.LoginInfo;
import com.vivo.handoff.appsdk.listener.AppOnlineListener;
import com.vivo.handoff.appsdk.listener.HandOffListener;
import com.vivo.handoff.appsdk.listener.LoginServiceListener;
import com.vivo.handoff.appsdk.listener.wrapper.DispatchCallbackWrapperImpl;
import com.vivo.handoff.service.aidl.HandoffDevice;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.vsync.sdk.Config;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.LinkLogger;
import com.vivo.vsync.sdk.channel.ChannelCore;
import com.vivo.vsync.sdk.channel.OpCallback;
import com.vivo.vsync.sdk.device.ConnAction;
import com.vivo.vsync.sdk.device.ConnState;
import com.vivo.vsync.sdk.device.DeviceCache;
import com.vivo.vsync.sdk.device.FrameType;
import com.vivo.vsync.sdk.device.IClientProxy;
import com.vivo.vsync.sdk.device.IDevice;
import com.vivo.vsync.sdk.device.LinkCallback;
import com.vivo.vsync.sdk.device.LocalDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Link over the hand-off service (HandOffAppSdk): devices come online and connect when a hand-off
 * between this app and its counterpart is set up, and the link's messages travel as hand-off
 * messages of type MSG_TYPE_LINK_DATA.
 */
public class HandleOffProxy implements IClientProxy {
    private static final String TAG = "HandleOffProxy";
    /** Hand-off message type that carries the link's wire messages. */
    public static final int MSG_TYPE_LINK_DATA = 400;

    private final LocalDeviceManager localDeviceManager;
    private final Config config;
    private LinkCallback linkCallback;
    /**
     * Tracks whether msgListener is registered with the dispatch wrapper. It is volatile so
     * initHandleOff and release see each other's change across threads.
     */
    private volatile boolean listening;

    /**
     * Ignores messages of other types and any message missing its JSON or its HandoffMsg; the
     * sender's id is taken from the HandoffMsg.
     */
    private final DispatchCallbackWrapperImpl.MsgListener msgListener = (type, json, msg) -> {
        if (type == MSG_TYPE_LINK_DATA && msg != null && json != null) {
            ChannelCore.getInstance().onReceiveMsgData(msg.deviceId, json);
        }
    };

    public HandleOffProxy(LocalDeviceManager localDeviceManager, Config config) {
        this.localDeviceManager = localDeviceManager;
        this.config = config;
    }

    private IAppSdk sdk() {
        return HandOffAppSdk.getInstance();
    }

    private Context getContext() {
        return DeviceLinkManager.getInstance().getApplication();
    }

    public void registerCallback(LinkCallback callback) {
        linkCallback = callback;
    }

    private IDevice device(String deviceId) {
        // Creates the cache entry the first time an id is seen, so each hand-off event yields a
        // device bound to this proxy even for an unknown id.
        return DeviceCache.getInstance().getOrCreateDevice(deviceId, this, FrameType.HANDLE_OFF);
    }

    /** Logs in to the hand-off service, once; later calls only refresh the listeners. */
    public void initHandleOff() {
        // The listener is registered before the init check, so link data is received even when the
        // SDK is already initialised. The flag keeps repeated calls from adding the listener
        // twice.
        if (!listening) {
            DispatchCallbackWrapperImpl.getInstance().addMsgListener(msgListener);
            listening = true;
        }
        // Stops here if the SDK is already set up or no application context exists yet; a later
        // call can still complete the setup.
        if (sdk().isInit() || getContext() == null) {
            return;
        }
        IAppSdk.AppSdkBuilder builder = new IAppSdk.AppSdkBuilder(getContext())
                .setHandOffType(config.getHandleOffConfig() == null ? 0 : config.getHandleOffConfig().getHandleOffChannelType())
                .setLoginServiceListener(new LoginServiceListener() {
                    @Override
                    public void onLoginServiceSuccess(LoginInfo loginInfo) {
                        LinkLogger.i(TAG, "onLoginServiceSuccess " + loginInfo);
                        if (linkCallback != null) {
                            // A successful login is reported as the device id becoming available;
                            // getMyDeviceId reads that id from the SDK.
                            linkCallback.onGetDeviceIdSuccess();
                        }
                    }

                    @Override
                    public void onLoginServiceFailed(int failedCode) {
                        LinkLogger.e(TAG, "onLoginServiceFailed " + failedCode);
                    }

                    @Override
                    public void onServiceDisconnect() {
                        LinkLogger.w(TAG, "onServiceDisconnect");
                        // Losing the service resets HANDLE_OFF devices as a local disconnect.
                        localDeviceManager.resetWithFrameType(FrameType.HANDLE_OFF, ErrorCode.LOCAL_DISCONNECT, ConnAction.DISCONNECT);
                    }
                })
                .setHandOffListener(new HandOffListener() {
                    @Override
                    public void onHandOffConnected(String deviceId, String json) {
                        if (linkCallback != null) {
                            linkCallback.onDeviceConnected(device(deviceId), ConnAction.DO_CONNECT_SUCCESS);
                        }
                    }

                    @Override
                    public void onHandOffDisconnected(String deviceId) {
                        if (linkCallback != null) {
                            linkCallback.onDeviceDisConnected(device(deviceId), ErrorCode.REMOTE_USER_DISCONNECT, ConnAction.DISCONNECT);
                        }
                    }

                    @Override
                    public void onHandOffSettingChanged(boolean enable) {
                        if (!enable) {
                            // Turning the setting off marks HANDLE_OFF devices DISCONNECTED with
                            // SWITCH_OFF; turning it on changes nothing here.
                            localDeviceManager.setDeviceState(FrameType.HANDLE_OFF, ConnState.DISCONNECTED, ErrorCode.SWITCH_OFF);
                        }
                    }
                })
                .setAppOnlineListener(new AppOnlineListener() {
                    @Override
                    public void onAppOnline(String deviceId) {
                        if (linkCallback != null) {
                            linkCallback.onDeviceOnline(device(deviceId));
                        }
                    }

                    @Override
                    public void onAppOffline(String deviceId) {
                        if (linkCallback != null) {
                            linkCallback.onDeviceOffline(device(deviceId));
                        }
                    }
                });
        sdk().init(builder);
    }

    public void initTrack() {
        if (getContext() != null) {
            // Passes the application directly; the getContext check above guards the same value.
            sdk().initTracker(DeviceLinkManager.getInstance().getApplication());
        }
    }

    /** The devices the hand-off service lists as online now. */
    public List<IDevice> getPreDeviceList() {
        List<IDevice> devices = new ArrayList<>();
        // A null list gives an empty result, and entries that are null or lack a device id are
        // skipped.
        List<HandoffDevice> online = sdk().getHandOffDeviceList();
        if (online != null) {
            for (HandoffDevice handoffDevice : online) {
                if (handoffDevice != null && handoffDevice.deviceId != null) {
                    devices.add(device(handoffDevice.deviceId));
                }
            }
        }
        return devices;
    }

    public String getMyDeviceId() {
        return sdk().getSourceDeviceId();
    }

    /** Offers the current content to nearby devices (the dock shows it there). */
    public void sendDockMessage(String preSchemeUrl, int activityId, String dockData, int mode, OpCallback<Void, Void> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pre_scheme_url", preSchemeUrl);
        params.put("dock_data", dockData);
        // Returns 0 on success. The code 30010 is reported as HANDLE_OFF_LOGIN_FAIL and any other
        // non-zero code as UNKNOWN, so the raw code shows up only in the log. callback is called
        // without a null check and must not be null.
        int code = sdk().requestHandOff(activityId, params, mode);
        LinkLogger.i(TAG, "sendDockMessage code:" + code);
        if (code == 0) {
            callback.onSuccess(null);
        } else {
            callback.onFail(code == 30010 ? ErrorCode.HANDLE_OFF_LOGIN_FAIL : ErrorCode.UNKNOWN, null);
        }
    }

    public ErrorCode cancelDockMessage() {
        // Any non-zero result from the SDK is reported as NO_ACTION_OP.
        return sdk().cancelRequestHandOff() == 0 ? ErrorCode.SUCCESS : ErrorCode.NO_ACTION_OP;
    }

    public void handleHandleOffIntent(Intent intent) {
        LinkLogger.i(TAG, "handleHandleOffIntent result:" + sdk().receiverHandOff(intent));
    }

    public ErrorCode release() {
        // Removes the message listener before releasing the SDK; a later initHandleOff registers
        // it again.
        if (listening) {
            DispatchCallbackWrapperImpl.getInstance().removeMsgListener(msgListener);
            listening = false;
        }
        return sdk().release() == 0 ? ErrorCode.SUCCESS : ErrorCode.UNKNOWN;
    }

    @Override
    public boolean isInit() {
        return sdk().isInit();
    }

    @Override
    public ErrorCode startScan(String serviceId) {
        // Devices arrive through onAppOnline and getPreDeviceList instead; cancelScan has nothing
        // to stop.
        return ErrorCode.NO_ACTION_OP;
    }

    @Override
    public void cancelScan(String serviceId) {
    }

    /** Asks the hand-off service for the app's link to the device; it connects asynchronously. */
    @Override
    public ConnState connectSync(IDevice device, String extraInfo) {
        // Sends an intent with fixed extras plus the target's device id to receiverHandOff, the
        // same entry point that handleHandleOffIntent uses.
        Intent intent = new Intent();
        intent.putExtra("dfk", "dfv");
        intent.putExtra("adik", device.getDeviceId());
        int code = sdk().receiverHandOff(intent);
        LinkLogger.i(TAG, "connectSync " + device.getDeviceId() + " code:" + code);
        // Returns the device's state as it is at this moment; the result of the connection arrives
        // later through onHandOffConnected.
        return device.getConnState();
    }

    @Override
    public void disconnectDevice(IDevice device) {
        // The SDK call takes no device. LOCAL_USER_DISCONNECT is reported at once for the device
        // that was passed in, without waiting for onHandOffDisconnected.
        sdk().disconnectHandOff();
        if (linkCallback != null) {
            linkCallback.onDeviceDisConnected(device, ErrorCode.LOCAL_USER_DISCONNECT, ConnAction.DISCONNECT);
        }
    }

    @Override
    public void openFileChannel(IDevice device, OpCallback opCallback) {
        if (opCallback != null) {
            // Fails the callback at once, since file channels are not offered over hand-off.
            opCallback.onFail(ErrorCode.NO_ACTION_OP, null);
        }
    }

    @Override
    public ErrorCode sendMsgData(IDevice device, String data) {
        HandoffMsg msg = new HandoffMsg();
        msg.deviceId = device.getDeviceId();
        IAppSdk sdk = sdk();
        // sendmsg is reached through the concrete HandOffAppSdk type and needs an initialised SDK;
        // otherwise the method returns DEVICE_NOT_INIT and sends nothing.
        if (!(sdk instanceof HandOffAppSdk) || !sdk.isInit()) {
            return ErrorCode.DEVICE_NOT_INIT;
        }
        ((HandOffAppSdk) sdk).sendmsg(MSG_TYPE_LINK_DATA, data, msg);
        return ErrorCode.SUCCESS;
    }
}
