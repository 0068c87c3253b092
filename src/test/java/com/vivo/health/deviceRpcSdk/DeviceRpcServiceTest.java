/*
 * Tests the device RPC path end to end in one process. A request message is sent into the
 * IRpcChannel returned by DeviceRpcService.onBind, with the calling uid set to the health package.
 * The SDK checks that caller against SignatureUtil.passportList and hands the request to the app's
 * RpcMessageListener. The listener's Response then goes out through the host channel, which
 * Robolectric binds to a recording stub. setUp resets the static and singleton state this path
 * keeps, so each test starts unbound, with no listener and an empty passport list. drain waits on
 * ChannelCore's executor and the main looper before assertions.
 */
package com.vivo.health.deviceRpcSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.vivo.health.deviceRpcSdk.data.Notification;
import com.vivo.health.deviceRpcSdk.data.Request;
import com.vivo.health.deviceRpcSdk.data.Response;
import com.vivo.health.deviceRpcSdk.service.DeviceRpcService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

import ipc.IRpcChannel;
import rpclistener.RpcMessageListener;
import rpcutil.SignatureUtil;

/** O4: the health app calls the watch RPC endpoint and gets the app's answer back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRpcServiceTest {
    /**
     * The fake package manager maps this uid to com.vivo.health, and ShadowBinder makes the
     * endpoint see it as the caller.
     */
    private static final int HEALTH_UID = 10123;
    /**
     * The two signatures only need to differ, so that the health package and this app can be told
     * apart.
     */
    private static final Signature HEALTH_SIGNER = new Signature(new byte[] {1, 2, 3, 4});
    private static final Signature APP_SIGNER = new Signature(new byte[] {5, 6, 7, 8});

    private Application app;
    private final List<RpcMessage> hostReceived = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the manager instance, host, cache, listener and passport list that a previous
        // test may have left behind.
        DeviceRpcManager.instance = null;
        ChannelCore.Holder.INSTANCE.host = null;
        ChannelCore.Holder.INSTANCE.cacheList.clear();
        ChannelManager.Holder.INSTANCE.messageListener = null;
        // mBinding is private, so reflection sets it back to false on the shared ChannelManager.
        java.lang.reflect.Field binding = ChannelManager.class.getDeclaredField("mBinding");
        binding.setAccessible(true);
        binding.setBoolean(ChannelManager.Holder.INSTANCE, false);
        SignatureUtil.passportList.clear();

        // Installs com.vivo.health with HEALTH_SIGNER and gives this app APP_SIGNER, so
        // buildSignature reads distinct signatures for the two packages.
        PackageInfo health = new PackageInfo();
        health.packageName = "com.vivo.health";
        health.signatures = new Signature[] {HEALTH_SIGNER};
        shadowOf(app.getPackageManager()).installPackage(health);
        shadowOf(app.getPackageManager()).setPackagesForUid(HEALTH_UID, "com.vivo.health");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {APP_SIGNER};

        // Stands in for the health side's channel service, and every message the SDK sends to the
        // host is appended to hostReceived.
        IRpcChannel.Stub host = new IRpcChannel.Stub() {
            @Override
            public void processToServer(RpcMessage message) {
                hostReceived.add(message);
            }
        };
        // Binding an intent for ACTION_CHANNEL_SERVICE aimed at com.vivo.health returns this stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ChannelManager.ACTION_CHANNEL_SERVICE).setPackage("com.vivo.health"),
                new ComponentName("com.vivo.health", "com.vivo.health.ChannelService"), host);
    }

    /**
     * Asks a freshly created DeviceRpcService for its binder and wraps it as IRpcChannel, the form
     * a remote caller would hold.
     */
    private IRpcChannel bindEndpoint() {
        DeviceRpcService service = Robolectric.buildService(DeviceRpcService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        return IRpcChannel.Stub.asInterface(binder);
    }

    private void initWithListener() throws Exception {
        DeviceRpcManager.getInstance().init(app, "enc", null);
        // Drained so that work queued by init has run before the listener is set.
        drain();
        DeviceRpcManager.getInstance().setMessageListener(new RpcMessageListener() {
            @Override
            public void onRequest(Request request) {
                requests.add(request);
                // Answers each request at once with code 0 and data notes:3, copying the request's
                // seqId, action and package.
                DeviceRpcManager.getInstance().onResponse(new Response.Builder().seqId(request.getSeqId())
                        .build(request.getAction()).code(0).data("notes:3").pkgName(request.getPkgName()).build());
            }

            @Override
            public void onNotification(Notification notification) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drain() throws Exception {
        // Blocks until an empty task on ChannelCore's executor has run, then idles the main
        // looper, so queued work on both can settle before assertions.
        ChannelCore.Holder.INSTANCE.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RpcMessage requestFromHealth(long seqId) {
        RpcMessage message = new RpcMessage();
        message.seqId = seqId;
        message.action = "ACTION_QUERY_NOTES";
        message.pkgName = "com.vivo.health";
        message.data = "{}";
        return message;
    }

    @Test
    public void healthRequestIsAnsweredThroughTheHostChannel() throws Exception {
        // With both packages in the passport list, the permission check can pass and the health
        // caller is accepted.
        SignatureUtil.passportList.add(SignatureUtil.buildSignature("com.vivo.health", app));
        SignatureUtil.passportList.add(SignatureUtil.buildSignature(app.getPackageName(), app));
        initWithListener();
        assertTrue(DeviceRpcManager.getInstance().isPermissionPassed());

        ShadowBinder.setCallingUid(HEALTH_UID);
        // Sequence id 7 is used so the answer can be matched to this request below.
        bindEndpoint().processToServer(requestFromHealth(7));
        drain();

        assertEquals(1, requests.size());
        assertEquals("ACTION_QUERY_NOTES", requests.get(0).getAction());
        assertEquals(1, hostReceived.size());
        RpcMessage answer = hostReceived.get(0);
        // The answer must keep seqId 7 and carry the listener's code and data, and its messageType
        // must be 1.
        assertEquals(7, answer.seqId);
        assertEquals(1, answer.messageType);
        assertEquals(0, answer.code);
        assertEquals("notes:3", answer.data);
    }

    @Test
    public void healthPackageWithAnUnknownSignerIsRejected() throws Exception {
        // Only this app is listed, so com.vivo.health's signature is unknown to the check.
        SignatureUtil.passportList.add(SignatureUtil.buildSignature(app.getPackageName(), app));
        initWithListener();

        ShadowBinder.setCallingUid(HEALTH_UID);
        bindEndpoint().processToServer(requestFromHealth(8));
        drain();

        // A rejected request must neither reach the listener nor be cached for later.
        assertTrue(requests.isEmpty());
        assertTrue(ChannelCore.Holder.INSTANCE.cacheList.isEmpty());
    }

    @Test
    public void requestBeforePermissionWaitsAndIsHandledOncePermissionPasses() throws Exception {
        // Only the health entry is listed and init has not run, so this request arrives before
        // permission passes.
        SignatureUtil.passportList.add(SignatureUtil.buildSignature("com.vivo.health", app));
        ShadowBinder.setCallingUid(HEALTH_UID);
        IRpcChannel endpoint = bindEndpoint();

        endpoint.processToServer(requestFromHealth(9));
        drain();
        // The early request must be held in cacheList rather than dropped or delivered.
        assertEquals(1, ChannelCore.Holder.INSTANCE.cacheList.size());
        assertTrue(requests.isEmpty());

        // Adding this app's entry and running init lets permission pass, after which the cached
        // request must be delivered once and the cache emptied.
        SignatureUtil.passportList.add(SignatureUtil.buildSignature(app.getPackageName(), app));
        initWithListener();
        drain();

        assertEquals(1, requests.size());
        assertTrue(ChannelCore.Holder.INSTANCE.cacheList.isEmpty());
    }
}
