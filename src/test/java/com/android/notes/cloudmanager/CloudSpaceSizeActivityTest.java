/*
 * Points the cloud host property at a MockWebServer with one queued space answer. It then opens
 * the cloud space page after a login, checks the request's path and openid header, and waits for
 * the total size text.
 */
package com.android.notes.cloudmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.format.Formatter;
import android.widget.TextView;

import com.android.notes.R;
import com.evmerel.account.base.BBKAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * M2: the cloud space page asks the cloud server (sys.notes_cloud_host) for the account's space
 * and shows the total size.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSpaceSizeActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        SystemProperties.set("sys.notes_cloud_host", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        SystemProperties.set("sys.notes_cloud_host", "");
        server.shutdown();
    }

    @Test
    public void showsTheTotalCloudSpaceFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logs in with the account manager so the space query carries an openid to compare
        // against.
        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        // totalSize is 5368709120 bytes, which is 5 × 1024³. The expected text comes from the same
        // Formatter, so locale and units match.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"totalSize\":5368709120,\"usedSize\":1048576}}"));

        CloudSpaceSizeActivity activity = Robolectric.buildActivity(CloudSpaceSizeActivity.class).setup().get();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/notes/space/query", request.getPath());
        assertEquals(BBKAccountManager.getInstance(app).getOpenid(), request.getHeader("openid"));
        TextView total = activity.findViewById(R.id.total_size);
        // Polls at most 100 rounds of 20 ms while the view still shows its placeholder "Total
        // size", running main-thread work each round.
        for (int i = 0; i < 100 && "Total size".contentEquals(total.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Formatter.formatFileSize(activity, 5368709120L), total.getText().toString());
    }
}
