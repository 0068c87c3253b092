/*
 * Runs a request from a paired device through the hand-off path end to end. Both system services
 * are bound through ShadowApplication: a reflective proxy for the connection service that only
 * answers getDeviceId, and FakeHandOffService, which stores the callbacks the app registers and
 * every link-data message it sends. After DeviceLinkManager.init, the test waits for registration
 * and fires onAppConnected for the peer. It then pushes a request through the stored message
 * callback and expects the app's receiver to see it and its response to come back out through
 * sendMsg. State shared across threads sits in volatile fields or CopyOnWriteArrayList and is
 * awaited by polling.
 */
package com.vivo.vsync.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.connbase.IClient;
import com.vivo.handoff.IAppConnectedCallback;
import com.vivo.handoff.IMsgCallback;
import com.vivo.handoff.IOnlineCallback;
import com.vivo.handoff.IServiceManager;
import com.vivo.handoff.service.aidl.HandoffMsg;
import com.vivo.vsync.sdk.channel.RemoteInfo;
import com.vivo.vsync.sdk.data.Notification;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.device.ConnState;
import com.vivo.vsync.sdk.device.connbase.HandleOffProxy;
import com.vivo.vsync.sdk.util.MessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * O1 link: the paired device reaches the app through the hand-off service (a stand-in here). A
 * request it sends arrives at the app's receiver and the app's answer goes back through the service.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffLinkTest {
    /**
     * Device id of the paired device; it comes back as the sender of the delivered request and is
     * used to parse the answer.
     */
    private static final String PEER = "pad-7";

    /** Stand-in of the hand-off system service: records what the app sends. */
    static class FakeHandOffService extends IServiceManager.Stub {
        /**
         * Filled by the app's calls and polled from the test thread, hence the thread-safe list
         * and the volatile fields.
         */
        final List<String> sent = new CopyOnWriteArrayList<>();
        volatile IMsgCallback msgCallback;
        volatile IAppConnectedCallback connectedCallback;
        volatile IOnlineCallback onlineCallback;
        volatile String registeredAppId;

        @Override
        public int initApp(String appId, String appJson) {
            // Keeping the app id lets the test wait for init to reach the service and check which
            // id it registered with.
            registeredAppId = appId;
            return 0;
        }

        @Override
        public int exitApp(String appId) {
            return 0;
        }

        @Override
        public int sendMsg(String appId, int type, String json, HandoffMsg msg) {
            // Only link-data messages are kept, so sent holds just what the app sends over the
            // link, such as its answers.
            if (type == HandleOffProxy.MSG_TYPE_LINK_DATA) {
                sent.add(json);
            }
            return 0;
        }

        @Override
        public int requestAppHandoff(String appId, String deviceId) {
            return 0;
        }

        @Override
        public int disconnectHandoff(String appId) {
            return 0;
        }

        @Override
        public String getOnlineDeviceList() {
            return "[]";
        }

        /**
         * The stored callbacks let the test later act as the service and call into the app.
         */
        @Override
        public void setMsgCallback(String appId, IMsgCallback callback) {
            msgCallback = callback;
        }

        @Override
        public void setAppConnectedCallback(String appId, IAppConnectedCallback callback) {
            connectedCallback = callback;
        }

        @Override
        public void setOnlineCallback(String appId, IOnlineCallback callback) {
            onlineCallback = callback;
        }
    }

    /** Stand-in of the connection service: it only tells this device's id. */
    private static Binder fakeConnectionService() {
        Binder binder = new Binder();
        // Every IClient call lands in this handler, and methods not handled below return null.
        IClient client = (IClient) Proxy.newProxyInstance(IClient.class.getClassLoader(), new Class<?>[] {IClient.class},
                (proxy, method, args) -> {
                    // asBinder gives back the Binder the proxy is attached to, so the interface
                    // and its binder match both ways.
                    if ("asBinder".equals(method.getName())) {
                        return binder;
                    }
                    if ("getDeviceId".equals(method.getName())) {
                        // getDeviceId answers through the Messenger in args[0], with res 0 and the
                        // id phone-1 under extra_1 in the extra bundle; phone-1 is the device the
                        // pad's request is addressed to.
                        Message message = Message.obtain();
                        Bundle extra = new Bundle();
                        extra.putString("extra_1", "phone-1");
                        message.getData().putInt("res", 0);
                        message.getData().putBundle("extra", extra);
                        ((Messenger) args[0]).send(message);
                    }
                    return null;
                });
        // Attaching the interface makes queryLocalInterface on this binder return the proxy
        // itself, so a bind in the same process gets it directly.
        binder.attachInterface(client, "com.vivo.connbase.IClient");
        return binder;
    }

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 20 ms, about 4 s in all, and
     * fails the test if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void requestOfThePairedDeviceIsAnsweredOverHandOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeHandOffService handOff = new FakeHandOffService();
        // The connection service is registered for its action and component, and the hand-off
        // service for its action, type "0" and component; binds for these intents get the given
        // binders.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.connbase.action.VIVO_CONNECT_SERVICE")
                        .setComponent(new ComponentName("com.vivo.connbase", "com.vivo.connbase.VivoConnectService")),
                new ComponentName("com.vivo.connbase", "com.vivo.connbase.VivoConnectService"), fakeConnectionService());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.handoffserviceremote").setType("0")
                        .setComponent(new ComponentName("com.vivo.connbase", "com.vivo.handoff.service.HandoffServiceRemote")),
                new ComponentName("com.vivo.connbase", "com.vivo.handoff.service.HandoffServiceRemote"), handOff);

        List<Request> requests = new CopyOnWriteArrayList<>();
        List<String> events = new CopyOnWriteArrayList<>();
        // The receiver answers each request at once with data "0" and records notification
        // actions, so the connect event can be checked.
        DeviceLinkManager.getInstance().registerDataReceiver(new IDataReceiver() {
            @Override
            public void onReceiveRequest(Request request) {
                requests.add(request);
                DeviceLinkManager.getInstance().onResponse(MessageUtil.responseData(request, "0"));
            }

            @Override
            public void onReceiveNotification(Notification notification) {
                events.add(notification.getAction());
            }
        });
        Config.HandleOffConfig handOffConfig = new Config.HandleOffConfig();
        DeviceLinkManager.getInstance().init(app, new Config.Builder().serviceId("com.android.notes.SYNERGY")
                .handleOffConfig(handOffConfig).build());
        // Waits for the app id and both callbacks, since the test needs the stored callbacks to
        // act as the service.
        waitFor(() -> handOff.registeredAppId != null && handOff.msgCallback != null && handOff.connectedCallback != null);
        assertEquals("30001", handOff.registeredAppId);

        // Announcing the peer as connected makes it the current device, in CONNECTED state, and
        // raises ACTION_DEVICE_DYNAMIC to the receiver.
        handOff.connectedCallback.onAppConnected(PEER, "{}");
        waitFor(() -> DeviceLinkManager.getInstance().getNowDevice() != null);
        assertEquals(ConnState.CONNECTED, DeviceLinkManager.getInstance().getNowDevice().getConnState());
        assertTrue(events.contains("ACTION_DEVICE_DYNAMIC"));

        RemoteInfo toPhone = new RemoteInfo();
        toPhone.setDeviceId("phone-1");
        toPhone.setServiceId("com.android.notes.SYNERGY");
        // Addressed to phone-1, the id the connection service reports for this device, and given
        // its own seqId so the answer can be matched to it.
        Request fromPad = new Request.Builder().action("ACTION_DEVICE_BUSINESS_DATA").remoteInfo(toPhone)
                .dataParams("{}").seqId("pad-7_1").build();
        HandoffMsg msg = new HandoffMsg();
        msg.deviceId = PEER;
        // The request enters as link data through the stored message callback, with the sending
        // device named in HandoffMsg.deviceId.
        handOff.msgCallback.onMsg(HandleOffProxy.MSG_TYPE_LINK_DATA, MessageUtil.transferToProcessData(fromPad), msg);

        waitFor(() -> !requests.isEmpty() && !handOff.sent.isEmpty());
        assertEquals("ACTION_DEVICE_BUSINESS_DATA", requests.get(0).getAction());
        // The delivered request's remote info names the peer it came from, not the phone it was
        // addressed to.
        assertEquals(PEER, requests.get(0).getRemoteInfo().getDeviceId());
        String answer = handOff.sent.get(0);
        // The first link-data message sent is the answer: it is a response and carries the
        // request's seqId pad-7_1 back.
        assertEquals(MessageUtil.KIND_RESPONSE, MessageUtil.kindOf(answer));
        assertNotNull(MessageUtil.parseResponse(answer, PEER));
        assertEquals("pad-7_1", MessageUtil.parseResponse(answer, PEER).getSeqId());
    }
}
