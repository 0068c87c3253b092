/*
 * Exercises the device-link layer with java.lang.reflect.Proxy objects in place of links and
 * callbacks. One test registers a link whose send call feeds the reply straight back into
 * ChannelCore, then checks that callSync returns that reply well inside its 3 s timeout. Another
 * drives LinkProxy's connection callback and records which drops reach the registered
 * LinkCallback. The last checks the answer to a scan on a new LocalDeviceManager.
 */
package com.vivo.vsync.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.vsync.sdk.channel.ChannelCore;
import com.vivo.vsync.sdk.channel.RemoteInfo;
import com.vivo.vsync.sdk.channel.inner.InnerClientImp;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.data.Response;
import com.vivo.vsync.sdk.device.ConnAction;
import com.vivo.vsync.sdk.device.DeviceCache;
import com.vivo.vsync.sdk.device.FrameType;
import com.vivo.vsync.sdk.device.IClientProxy;
import com.vivo.vsync.sdk.device.IDevice;
import com.vivo.vsync.sdk.device.LinkCallback;
import com.vivo.vsync.sdk.device.LocalDeviceManager;
import com.vivo.vsync.sdk.device.connbase.LinkProxy;
import com.vivo.vsync.sdk.util.MessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Device links of the connection service and the request channel over them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    @Test
    public void replyThatArrivesDuringTheSendEndsTheWait() {
        // A link whose peer answers before the send call returns.
        IClientProxy link = (IClientProxy) Proxy.newProxyInstance(IClientProxy.class.getClassLoader(),
                new Class<?>[] {IClientProxy.class}, (proxy, method, args) -> {
                    // args[1] is taken as the outgoing request text, and parsing it recovers the
                    // request so a reply with data "0" can be built for it.
                    Request request = MessageUtil.parseRequest((String) args[1], "peer-fast");
                    // The reply is delivered before this handler returns SUCCESS, so callSync must
                    // accept a response that arrives while its send is still in progress.
                    ChannelCore.getInstance().onReceiveMsgData("peer-fast",
                            MessageUtil.transferToProcessData(MessageUtil.responseData(request, "0")));
                    return ErrorCode.SUCCESS;
                });
        DeviceCache.getInstance().getOrCreateDevice("peer-fast", link, FrameType.CONN_BASE);
        RemoteInfo remote = new RemoteInfo();
        remote.setDeviceId("peer-fast");
        remote.setServiceId("com.android.notes.SYNERGY");

        // Start time for the check below, which tells an answered call apart from one that ran out
        // its 3000 ms timeout.
        long start = System.currentTimeMillis();
        Response response = InnerClientImp.getInstance().callSync(
                new Request.Builder().action("ACTION_PING").remoteInfo(remote).timeout(3000L).build());

        assertEquals("0", response.getData());
        assertTrue(System.currentTimeMillis() - start < 3000L);
    }

    @Test
    public void onlyAMainLinkDropOfARemoteConnectionDisconnectsTheDevice() {
        LinkProxy proxy = new LinkProxy(new LocalDeviceManager(), new Config.Builder().serviceId("svc").build());
        List<List<Object>> disconnects = new ArrayList<>();
        proxy.registerCallback((LinkCallback) Proxy.newProxyInstance(LinkCallback.class.getClassLoader(),
                new Class<?>[] {LinkCallback.class}, (p, method, args) -> {
                    if ("onDeviceDisConnected".equals(method.getName())) {
                        disconnects.add(Arrays.asList(args));
                    }
                    return null;
                }));
        IDevice device = DeviceCache.getInstance().getOrCreateDevice("peer-remote", proxy, FrameType.CONN_BASE);

        // A second argument of 1 must not disconnect the device, while 0 must, reporting the
        // cached device with UNKNOWN and DISCONNECT.
        proxy.mConnectionCallback.onDisconnected("peer-remote", 1);
        assertTrue(disconnects.isEmpty());
        proxy.mConnectionCallback.onDisconnected("peer-remote", 0);
        assertEquals(Arrays.asList(Arrays.<Object>asList(device, ErrorCode.UNKNOWN, ConnAction.DISCONNECT)), disconnects);
    }

    @Test
    public void scanWithoutAConnectionServiceLinkAnswersNoAction() {
        // A freshly made LocalDeviceManager, with no connection-service link, answers
        // NO_ACTION_OP.
        assertEquals(ErrorCode.NO_ACTION_OP, new LocalDeviceManager().startScanService("svc"));
    }
}
