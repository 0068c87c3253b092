/*
 * Drives FileUploadView and FileUploadManager together against a MockWebServer whose first reply
 * is a failure with code -2 and whose second is a success with sid s-7. After the first upload
 * fails, the test passes the failure code to noticeError itself; the retry button must then show
 * and the upload layout must hide. Clicking retry must upload the same path again and end in
 * onSuccess of the same callback. The Recorder keeps separate latches for the failure and the
 * later success, so each phase can be awaited in turn.
 */
package com.vivo.aiwriter.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemProperties;
import android.view.View;

import com.android.notes.NotesBaseApplication;
import com.vivo.ai.gpt.kit.upload.http.FileResponse;
import com.vivo.ai.gpt.kit.upload.http.UploadFileCallback;
import com.vivo.ai.gpt.kit.upload.http.UploadRequest;
import com.vivo.aiwriter.R;
import com.vivo.aiwriter.fileupload.FileUploadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * N2's upload view: an upload the server refuses with a network code shows the network error with
 * its retry button, and retry uploads the same document again.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadViewTest {
    /**
     * The server is created when the test object is built but started only inside the test.
     */
    private final MockWebServer server = new MockWebServer();
    private File doc;

    @After
    public void tearDown() throws Exception {
        // Releases the manager singleton and clears the upload host so that neither carries into
        // another test.
        FileUploadManager.getInstance().release();
        server.shutdown();
        SystemProperties.set("sys.copilot_https_host", "");
        doc.delete();
    }

    @Test
    public void retryUploadsTheDocumentAgainAfterANetworkError() throws Exception {
        server.start();
        SystemProperties.set("sys.copilot_https_host", server.url("/").toString().replaceAll("/$", ""));
        NotesBaseApplication.getInstance().initAccountManager();
        doc = File.createTempFile("minutes", ".txt");
        Files.write(doc.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
        // Replies are served in queue order: the first upload receives -2 and the retry receives
        // the success with sid s-7.
        server.enqueue(new MockResponse().setBody("{\"code\":-2,\"desc\":\"network\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"sid\":\"s-7\",\"trace_id\":\"t\"}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileUploadView view = new FileUploadView(activity, null);
        // onFinishInflate is called by hand because the view is built in code rather than
        // inflated, and the retry and upload_layout children are looked up afterwards.
        view.onFinishInflate();
        Recorder first = new Recorder();

        FileUploadManager.getInstance().upload(doc.getAbsolutePath(), first);
        assertTrue(first.done.await(10, TimeUnit.SECONDS));
        // The view is not registered as the upload callback here, so the failure code is passed to
        // it directly.
        view.noticeError(first.failure.get().getCode());
        assertEquals(View.VISIBLE, view.findViewById(R.id.retry).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.upload_layout).getVisibility());

        // The click must start a new upload of the same document, which reports back through the
        // first Recorder.
        view.findViewById(R.id.retry).performClick();

        assertTrue(first.retried.await(10, TimeUnit.SECONDS));
        assertEquals("s-7", FileUploadManager.getInstance().getSid(doc.getAbsolutePath()));
        // Exactly two requests show that retry sent one new upload, and the sid stored for the
        // path is now the retry's.
        assertEquals(2, server.getRequestCount());
    }

    /**
     * done marks the failure and retried marks the later success, so the test can wait for each
     * phase separately.
     */
    private static class Recorder extends UploadFileCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch retried = new CountDownLatch(1);
        final AtomicReference<FileResponse> failure = new AtomicReference<>();

        @Override
        public void onSuccess(FileResponse fileResponse) {
            retried.countDown();
        }

        @Override
        public void onFail(UploadRequest uploadRequest, FileResponse fileResponse) {
            failure.set(fileResponse);
            done.countDown();
        }
    }
}
