/*
 * Drives FoundDeviceService under Robolectric along two paths. In the first, a device bundle
 * pushed into the bound IFoundDevice endpoint must reach the listener registered on FoundDeviceApi
 * once the main looper runs, and unbinding must report the binder as gone. In the second, the
 * service's stub must store a client IClientRequest binder only when the request names
 * server_request_stub as its caller. The listener only appends to two lists, which the assertions
 * read afterwards. tearDown clears the listener so it does not stay registered after a test.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.IClientRequest;
import com.vivo.aiengine.find.device.sdk.IFoundDevice;
import com.vivo.connect.discovery.ScanInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** O5: the AI engine binds the device-finder endpoint and reports what it found. */
@RunWith(RobolectricTestRunner.class)
public class FoundDeviceServiceTest {
    private final List<ScanInfo> found = new ArrayList<>();
    /**
     * Every binder state the listener hears is appended in order, so the last entry is the most
     * recent state.
     */
    private final List<Boolean> binderStates = new ArrayList<>();
    private final FoundDeviceApi api = FoundDeviceApi.create(RuntimeEnvironment.getApplication());

    private final FoundDeviceApi.ScanResultListener listener = new FoundDeviceApi.ScanResultListener() {
        @Override
        public void onFoundService(ScanInfo scanInfo) {
            found.add(scanInfo);
        }

        @Override
        public void onBinderStateChanged(boolean bindState) {
            binderStates.add(bindState);
        }
    };

    @After
    public void tearDown() {
        // Clearing the listener keeps it from recording into lists that belong to a finished test.
        api.setResultListener(null);
    }

    @Test
    public void foundServiceReachesTheAppListener() throws Exception {
        api.setResultListener(listener);
        ServiceController<FoundDeviceService> controller = Robolectric.buildService(FoundDeviceService.class).create();
        // The raw binder from onBind is wrapped through the AIDL Stub, so onDevice is called
        // through the same interface a remote caller would hold.
        IFoundDevice endpoint = IFoundDevice.Stub.asInterface(controller.get().onBind(new Intent()));
        // Binding alone must mark the binder alive, before any device is reported.
        assertTrue(FoundDeviceApi.isBinderAlive());

        Bundle bundle = new Bundle();
        // The bundle carries a type code, the device's config as JSON with id, name and service
        // id, and a timestamp; only device_name is checked below.
        bundle.putInt("type", 3);
        bundle.putString("config_json", "{\"device_id\":\"pad-1\",\"device_name\":\"Pad\",\"service_id\":\"notes\"}");
        bundle.putLong("timestamp", 42L);
        endpoint.onDevice(bundle);
        // The looper is idled so that any delivery posted to the main thread has run before found
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, found.size());
        assertEquals("Pad", found.get(0).getDeviceName());
        // Unbinding must flip isBinderAlive to false and also report false as the latest state to
        // the listener.
        controller.unbind();
        assertFalse(FoundDeviceApi.isBinderAlive());
        assertEquals(false, binderStates.get(binderStates.size() - 1));
    }

    @Test
    public void onlyTheServerStubRequestHandsOverTheClientChannel() throws Exception {
        // The cast gives access to getClientRequest, which the assertions use to see which binder
        // the stub kept.
        FoundDeviceStub stub = (FoundDeviceStub) Robolectric.buildService(FoundDeviceService.class).create().get()
                .onBind(new Intent());
        // An empty stub is enough because only its identity is compared.
        IClientRequest.Stub client = new IClientRequest.Stub() {
        };
        Bundle bundle = new Bundle();
        bundle.putBinder("k_client_request", client);

        // A request naming any other caller must not replace the stored channel.
        stub.request("com.other.app", bundle, null);
        assertTrue(stub.getClientRequest() != client);

        // The same bundle sent with server_request_stub as the caller must hand over this exact
        // binder.
        stub.request("server_request_stub", bundle, null);
        assertTrue(stub.getClientRequest() == client);
    }
}
