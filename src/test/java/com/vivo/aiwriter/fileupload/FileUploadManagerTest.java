/*
 * Runs FileUploadManager against a MockWebServer that serves as the upload host. setUp points the
 * sys.copilot_https_host property at the server, initialises the account manager and writes a
 * small temp document. Each test queues one canned JSON reply, starts an upload with a
 * latch-backed callback and waits for either outcome before asserting. tearDown releases the
 * manager singleton and clears the property, so neither carries into the next test.
 */
package com.vivo.aiwriter.fileupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.android.notes.NotesBaseApplication;
import com.vivo.ai.gpt.kit.upload.http.FileResponse;
import com.vivo.ai.gpt.kit.upload.http.UploadFileCallback;
import com.vivo.ai.gpt.kit.upload.http.UploadRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * N2's upload: the app-started kit sends a summary's document in chunks (ChunkRequestBody) to the
 * copilot upload host (a MockWebServer) with the app's appid, and the session the server gives the
 * file is kept for the summary chat; a refused chunk reports the server's code.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadManagerTest {
    private MockWebServer server;
    private File doc;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        SystemProperties.set("sys.copilot_https_host", server.url("/").toString().replaceAll("/$", ""));
        NotesBaseApplication.getInstance().initAccountManager();
        // A real temp file is used because the upload is started from an absolute path, and that
        // path also keys the stored sid.
        doc = File.createTempFile("minutes", ".txt");
        Files.write(doc.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        FileUploadManager.getInstance().release();
        server.shutdown();
        SystemProperties.set("sys.copilot_https_host", "");
        doc.delete();
    }

    @Test
    public void theDocumentIsUploadedInChunksWithTheAppsId() throws Exception {
        // Code 0 with a data object carrying sid s-42 is the success reply. One queued response is
        // enough because the document fits in a single chunk.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"file_id\":\"f-1\",\"sid\":\"s-42\",\"trace_id\":\"t\"}}"));
        Result result = upload();

        // The upload finishes asynchronously, and the 10-second wait fails the test rather than
        // hanging if neither callback fires.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals("s-42", result.success.get().getSid());
        // After success, getSid looked up by the document's absolute path must return the same sid
        // the server gave.
        assertEquals("s-42", FileUploadManager.getInstance().getSid(doc.getAbsolutePath()));
        // takeRequest returns the single request the server recorded, so its URL and body can be
        // inspected.
        RecordedRequest request = server.takeRequest();
        assertEquals("/common/upload_chunck_doc", request.getRequestUrl().encodedPath());
        assertEquals("com.android.notes", request.getRequestUrl().queryParameter("appid"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("minutes of the meeting"));
        // The multipart field chunk_total must read 1 with Content-Length 1, since the 22-byte
        // text goes out in one chunk.
        assertTrue(body.contains("name=\"chunk_total\"\r\nContent-Length: 1\r\n\r\n1"));
    }

    @Test
    public void aRefusedChunkReportsTheServersCode() throws Exception {
        // A non-zero code marks a refusal, and its value must reach onFail unchanged.
        server.enqueue(new MockResponse().setBody("{\"code\":10012,\"desc\":\"too large\"}"));
        Result result = upload();

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(10012, result.failure.get().getCode());
        // A failed upload stores no sid, and getSid answers the empty string rather than null.
        assertEquals("", FileUploadManager.getInstance().getSid(doc.getAbsolutePath()));
    }

    private Result upload() {
        Result result = new Result();
        FileUploadManager.getInstance().upload(doc.getAbsolutePath(), result);
        return result;
    }

    /**
     * Both callbacks count down the same latch, so done.await returns on success or failure; the
     * atomic references carry the response from the upload thread to the test thread.
     */
    private static class Result extends UploadFileCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<FileResponse> success = new AtomicReference<>();
        final AtomicReference<FileResponse> failure = new AtomicReference<>();

        @Override
        public void onSuccess(FileResponse fileResponse) {
            success.set(fileResponse);
            done.countDown();
        }

        @Override
        public void onFail(UploadRequest uploadRequest, FileResponse fileResponse) {
            failure.set(fileResponse);
            done.countDown();
        }
    }
}
