/*
 * Calls CopilotClientService the way the assistant does. bind builds and creates the service,
 * takes the binder from onBind with the come_from extra and wraps it as an IGptLinkService. Each
 * test passes a Capture callback and waits on its latch, since the answer may come on another
 * thread, then reads the Bundle it stored.
 */
package com.android.notes.copilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.IGptLinkRequest;
import com.vivo.ai.gptlinksdk.IGptLinkService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * P8: the system assistant binds the notes' copilot service and calls it through IGptLinkService;
 * the answer comes back on its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CopilotClientServiceTest {

    private IGptLinkService bind() {
        CopilotClientService service = Robolectric.buildService(CopilotClientService.class).create().get();
        // The come_from extra names the caller; the tests give the assistant's package.
        IBinder binder = service.onBind(new Intent().putExtra("come_from", "com.vivo.ai.copilot"));
        return IGptLinkService.Stub.asInterface(binder);
    }

    @Test
    public void inputNoteDataSavesTheAssistantsTextAsANote() throws Exception {
        Bundle params = new Bundle();
        params.putString("requestId", "r-1");
        params.putString("packageName", "com.vivo.ai.copilot");
        params.putString("title", "Shopping");
        params.putString("gptText", "milk, eggs");
        Capture capture = new Capture();

        // call returns a request handle straight away; the save result only arrives later through
        // the callback.
        IGptLinkRequest request = bind().call("copilot", "requestInputNoteData", params, capture);
        // Idling the main looper runs any work posted there before the wait below.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(request);
        // Five seconds bounds the wait; await returns false if onResult never runs, so the test
        // fails instead of hanging.
        assertTrue(capture.done.await(5, TimeUnit.SECONDS));
        Bundle result = capture.result.get();
        assertEquals("r-1", result.getString("requestId"));
        assertEquals(0, result.getInt("code"));
        // Success is a code of 0 with a non-null id, and the requestId is echoed back.
        assertNotNull(result.getString("id"));
    }

    @Test
    public void anUnknownRequestIsAnsweredWithAnError() throws Exception {
        Bundle params = new Bundle();
        params.putString("requestId", "r-2");
        Capture capture = new Capture();

        bind().call("copilot", "requestSomethingElse", params, capture);

        assertTrue(capture.done.await(5, TimeUnit.SECONDS));
        // The unknown method gets code -1 with the same requestId echoed, so the caller can match
        // the error to its request.
        assertEquals(-1, capture.result.get().getInt("code"));
        assertEquals("r-2", capture.result.get().getString("requestId"));
    }

    private static class Capture extends IGptLinkCallback.Stub {
        /**
         * Counted down by the first onResult; later results replace the stored Bundle but release
         * no further waiters.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Bundle> result = new AtomicReference<>();

        @Override
        public void onResult(IGptLinkRequest req, boolean isComplete, Bundle data) {
            result.set(data);
            done.countDown();
        }

        @Override
        public void destroy() {
        }
    }
}
