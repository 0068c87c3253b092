/*
 * Uploads a small temporary text file through OkManager to a MockWebServer named as the host by a
 * system property, and turns the async callback into a latch plus success and failure holders. The
 * tests cover a success answer and its parsed fields, JSON with a nonzero code, a connection cut
 * partway through the body, and a chunked upload of a file just over 5 MiB answered with plain
 * text. setUp gives the upload config an app id and a key, and tearDown resets the property and
 * deletes the file.
 */
package com.vivo.ai.gpt.kit.upload.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.robolectric.RuntimeEnvironment;

import com.vivo.ai.gpt.kit.core.KitContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * N2 at the kit: an attached document is uploaded as a signed multipart form to the copilot
 * upload host (a MockWebServer here) and the server's answer becomes the callback's result.
 */
@RunWith(RobolectricTestRunner.class)
public class OkManagerTest {
    private MockWebServer server;
    private File doc;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The trailing slash is removed from the base URL, and the request path is later expected
        // to be exactly /common/upload_doc.
        SystemProperties.set("sys.copilot_https_host", server.url("/").toString().replaceAll("/$", ""));
        // The kit's context is set before any upload runs.
        KitContext.INSTANCE.setApp(RuntimeEnvironment.getApplication());
        HttpUploadConfig.INSTANCE.setAppId("notes");
        HttpUploadConfig.INSTANCE.setAppKey("secret");
        // createTempFile adds random digits between meeting and .txt, so the test reads the name
        // back from doc rather than assuming it.
        doc = File.createTempFile("meeting", ".txt");
        Files.write(doc.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SystemProperties.set("sys.copilot_https_host", "");
        // The temp file is deleted even when a test fails, since @After still runs.
        doc.delete();
    }

    @Test
    public void uploadsTheFileAndReturnsTheServersFileId() throws Exception {
        // Code 0 with a data object is the success answer, and its fields are expected back in
        // FileResponse.
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"data\":{\"file_id\":\"srv-1\",\"sid\":\"s\",\"trace_id\":\"t-9\",\"doc_name\":\"meeting.txt\"}}"));
        Result result = upload();

        // The callback comes from another thread, so the test waits up to ten seconds before
        // reading the holders.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        FileResponse response = result.success.get();
        assertEquals("srv-1", response.getFile_id());
        assertEquals("t-9", response.getTrace_id());
        // doc_name comes from the server's answer, not from the local file name.
        assertEquals("meeting.txt", response.getDoc_name());

        RecordedRequest request = server.takeRequest();
        assertEquals("/common/upload_doc", request.getRequestUrl().encodedPath());
        assertTrue(request.getHeader("X-AI-GATEWAY-SIGNATURE") != null);
        // The multipart body holds the raw file bytes and a form part named file_name.
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("minutes of the meeting"));
        assertTrue(body.contains("name=\"file_name\""));
    }

    @Test
    public void aRefusedUploadReportsTheServersCode() throws Exception {
        // A body that parses with a nonzero code goes to onFail, with code and desc read back
        // through getCode and getMsg.
        server.enqueue(new MockResponse().setBody("{\"code\":10012,\"desc\":\"too large\"}"));
        Result result = upload();

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(10012, result.failure.get().getCode());
        assertEquals("too large", result.failure.get().getMsg());
    }

    @Test
    public void anAnswerCutOffMidwayReportsAFailure() throws Exception {
        // The socket is dropped while this body is being sent, so the success JSON never arrives
        // whole.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"file_id\":\"srv-1\"}}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Result result = upload();

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        // Only that a failure response arrived is checked, not its code.
        assertTrue(result.failure.get() != null);
    }

    @Test
    public void aChunkAnsweredWithTextThatIsNotJsonReportsAFailure() throws Exception {
        // The text is replaced by 5 MiB plus one byte, 5242881 bytes of zeros.
        Files.write(doc.toPath(), new byte[5 * 1024 * 1024 + 1]);
        // The server's answer is plain text that is not JSON.
        server.enqueue(new MockResponse().setBody("busy"));
        UploadRequest request = new UploadRequest();
        request.setFile_name(doc.getName());
        request.setFilePath(doc.getAbsolutePath());
        Result result = new Result();
        // This goes through the chunked method directly rather than through the upload helper.
        OkManager.INSTANCE.asyncUploadChunkFile(request, result);

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        // The failure is expected with code -400, even though the server sent no code.
        assertEquals(-400, result.failure.get().getCode());
    }

    /**
     * Builds a request for the temp file with image zipping off and passes false to
     * asyncUploadFile. Each call uses a new Result.
     */
    private Result upload() {
        UploadRequest request = new UploadRequest();
        request.setFile_name(doc.getName());
        request.setFilePath(doc.getAbsolutePath());
        request.setImageZip(false);
        Result result = new Result();
        OkManager.INSTANCE.asyncUploadFile(request, false, result);
        return result;
    }

    /**
     * The latch count of 1 means the first callback of either kind opens it, and later callbacks
     * are not waited for.
     */
    private static class Result extends UploadFileCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<FileResponse> success = new AtomicReference<>();
        /**
         * The AtomicReference holders carry the response from the callback's thread to the test
         * thread.
         */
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
