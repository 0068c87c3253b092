/*
 * Declares the hand-off API an app calls, and the builder that carries its set-up into init. The
 * interface extends ServiceConnection, so an implementation is itself the connection object given
 * to a service bind and gets the service binder through onServiceConnected. An app fills an
 * AppSdkBuilder with chained setters and passes it to init. After that, the request, receive,
 * disconnect and release calls return int result codes. Only init, initTracker, isInit and
 * disconnectWiFiP2p report a boolean.
 */
package com.vivo.handoff.appsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.vivo.handoff.appsdk.listener.AppOnlineListener;
import com.vivo.handoff.appsdk.listener.HandOffListener;
import com.vivo.handoff.appsdk.listener.LoginServiceListener;
import com.vivo.handoff.appsdk.listener.RemoteDeviceOnlineStatusListener;
import com.vivo.handoff.appsdk.listener.WiFip2pConnectListener;
import com.vivo.handoff.service.aidl.HandoffDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hand-off SDK as the app uses it: log in to the hand-off service (init), offer the current
 * content to nearby devices (requestHandOff), take a hand-off started on another device
 * (receiverHandOff) and end it. Codes: 0 success, 300xx errors.
 */
public interface IAppSdk extends ServiceConnection {
    /**
     * The builder is the only input to init, so every option and listener must be set on it before
     * this call.
     */
    boolean init(AppSdkBuilder builder);

    boolean initTracker(Application context);

    /**
     * The four requestHandOff overloads differ only in whether a target device id and a launch
     * type are passed alongside the string map.
     */
    int requestHandOff(int linkIconPendingProcessClass, String deviceId, HashMap<String, String> params);

    int requestHandOff(int linkIconPendingProcessClass, String deviceId, HashMap<String, String> dockJson, int launchType);

    int requestHandOff(int linkIconPendingProcessClass, HashMap<String, String> appBundleDockJson);

    int requestHandOff(int linkIconPendingProcessClass, HashMap<String, String> appBundleDockJson, int launchType);

    int cancelRequestHandOff();

    int disconnectHandOff();

    boolean disconnectWiFiP2p();

    void tryConnectWiFip2p();

    /**
     * Both receiverHandOff and getRequestHandOffParams read their input from an Intent rather than
     * from builder state.
     */
    int receiverHandOff(Intent intent);

    int release();

    String getSourceDeviceId();

    String getAppId();

    boolean isInit();

    void setRemoteDeviceOnlineStatusListener(RemoteDeviceOnlineStatusListener listener);

    int getDeviceType();

    Map<String, String> getRequestHandOffParams(Intent intent);

    List<HandoffDevice> getHandOffDeviceList();

    /** Set-up of the hand-off SDK: the app's context, how hand-off starts it and its listeners. */
    class AppSdkBuilder {
        /**
         * The context is fixed at construction and has no setter.
         */
        private final Context context;
        /**
         * deviceType starts at 240 unless setDeviceType overrides it. The other ints start at 0,
         * supportDock at false and each listener at null, so init sees these values for any setter
         * left uncalled.
         */
        private int deviceType = 240;
        private int launchType;
        private boolean supportDock;
        private int handOffType;
        private AppOnlineListener appOnlineListener;
        private HandOffListener handOffListener;
        private LoginServiceListener loginServiceListener;
        private WiFip2pConnectListener wiFip2pConnectListener;

        public AppSdkBuilder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public int getDeviceType() {
            return deviceType;
        }

        /**
         * Each setter returns the same builder so calls chain, e.g. new
         * AppSdkBuilder(ctx).setDeviceType(1).setLaunchType(2) leaves one builder with both
         * values.
         */
        public AppSdkBuilder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public int getLaunchType() {
            return launchType;
        }

        public AppSdkBuilder setLaunchType(int launchType) {
            this.launchType = launchType;
            return this;
        }

        public boolean isSupportDock() {
            return supportDock;
        }

        public AppSdkBuilder setSupportDock(boolean supportDock) {
            this.supportDock = supportDock;
            return this;
        }

        public int getHandOffType() {
            return handOffType;
        }

        public AppSdkBuilder setHandOffType(int handOffType) {
            this.handOffType = handOffType;
            return this;
        }

        public AppOnlineListener getAppOnlineListener() {
            return appOnlineListener;
        }

        /**
         * A listener may be left null. The callback classes in this document check each listener
         * for null before calling it.
         */
        public AppSdkBuilder setAppOnlineListener(AppOnlineListener listener) {
            this.appOnlineListener = listener;
            return this;
        }

        public HandOffListener getHandOffListener() {
            return handOffListener;
        }

        public AppSdkBuilder setHandOffListener(HandOffListener listener) {
            this.handOffListener = listener;
            return this;
        }

        public LoginServiceListener getLoginServiceListener() {
            return loginServiceListener;
        }

        public AppSdkBuilder setLoginServiceListener(LoginServiceListener listener) {
            this.loginServiceListener = listener;
            return this;
        }

        public WiFip2pConnectListener getWiFip2pConnectListener() {
            return wiFip2pConnectListener;
        }

        public AppSdkBuilder setWiFip2pConnectListener(WiFip2pConnectListener listener) {
            this.wiFip2pConnectListener = listener;
            return this;
        }
    }
}
