/*
 * Points the upgrade helper at a local MockWebServer through a system property, then drives its
 * version query and download calls. Each query test queues one canned response and calls
 * doQueryProgress with a listener that stores the result in an AtomicReference. It then polls
 * while draining the main looper, where the answer is delivered. setUp sets the host before
 * initialize, and tearDown clears the property and shuts the server down.
 */
package com.vivo.upgradelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The version check asks the app store on this machine and reports its answer on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class UpgrageModleHelperTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // A plain http URL built from the server's name and port; the download test reuses this
        // same value as the host that an accepted link starts with.
        System.setProperty(UpgrageModleHelper.HOST_PROPERTY, "http://" + server.getHostName() + ":" + server.getPort());
        UpgrageModleHelper.getInstance().initialize(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(UpgrageModleHelper.HOST_PROPERTY);
        server.shutdown();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each round. It
     * returns null if nothing arrived, which makes the callers' read of stat fail.
     */
    private AppUpdateInfo await(AtomicReference<AppUpdateInfo> ref) throws Exception {
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void theStoresAnswerReachesTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"stat\":200,\"vercode\":0}"));
        AtomicReference<AppUpdateInfo> result = new AtomicReference<>();
        // The flags value given to getConfigure is expected verbatim at the end of the query path
        // checked below.
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(67108864), result::set, null);
        assertEquals(200, await(result).stat);
        // takeRequest waits at most 1 s and gives null if no request came in.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/upgrade/query?pkg="));
        assertTrue(request.getPath(), request.getPath().endsWith("&flags=67108864"));
    }

    @Test
    public void aFailedQueryIsNoNewVersionAndAStoppedQueryIsNotReported() throws Exception {
        // A 500 status still reaches the listener, as STAT_QUERY_FAILED rather than silence.
        server.enqueue(new MockResponse().setResponseCode(500));
        AtomicReference<AppUpdateInfo> failed = new AtomicReference<>();
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(0), failed::set, null);
        assertEquals(AppUpdateInfo.STAT_QUERY_FAILED, await(failed).stat);

        server.enqueue(new MockResponse().setBody("{\"stat\":210,\"vercode\":9}"));
        AtomicReference<AppUpdateInfo> stopped = new AtomicReference<>();
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(0), stopped::set, null);
        // Stopped right after starting and before the main looper is idled, so any answer could
        // only be delivered after the stop.
        UpgrageModleHelper.getInstance().doStopQuery();
        // Waits for the request to reach the server, then 300 ms more plus a looper drain, giving
        // a late answer time to arrive before asserting that none did.
        server.takeRequest(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stopped.get());
    }

    @Test
    public void onlyADownloadOnTheStoresHostIsOpened() {
        AppUpdateInfo info = new AppUpdateInfo();
        info.stat = AppUpdateInfo.STAT_NEW_VERSION;
        // A link on another host must start no activity, while the same file on the store host
        // must start one.
        info.durl = "http://downloads.example.org/notes.apk";
        UpgrageModleHelper.getInstance().doDownloadProgress(info, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        info.durl = System.getProperty(UpgrageModleHelper.HOST_PROPERTY) + "/notes.apk";
        UpgrageModleHelper.getInstance().doDownloadProgress(info, null);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
