/*
 * Subclasses AbstractFileShareService with a ShareService that records written files and returns a
 * static list of shared folders. It binds that service and sends it Bundle requests built by
 * BundleUtil through MultiFunctionAidl.invoke. The first test registers a client callback binder
 * and checks that the MultiFunctionAidlUtil singleton holds it. It then passes a file descriptor
 * with a file name and checks that writeFile received the bytes. The second test adds a cache
 * subfolder to the shared list and asks for descriptors of a file inside it and one outside,
 * expecting success only for the first.
 */
package com.evmerel.cloud.aidl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.evmerel.cloud.aidl.MultiAidlCallBack;
import com.evmerel.cloud.aidl.MultiFunctionAidl;
import com.evmerel.cloud.aidl.MultiFunctionAidlUtil;
import com.evmerel.cloud.aidl.client.ClientProvideService;
import com.evmerel.cloud.aidl.util.BundleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud app's multi-function link as a file-share service of the app serves it: the cloud app
 * registers its client and hands a file over, which the service writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractFileShareServiceTest {

    /** A file share as the app would offer one: it keeps what it is handed. */
    public static class ShareService extends AbstractFileShareService {
        /**
         * Static, so the test can read what reached the service instance that Robolectric created;
         * each entry is "name:content".
         */
        static final List<String> written = new ArrayList<>();
        /**
         * Returned for every package name; the second test adds the shared folder's path to it.
         */
        static final List<String> shared = new ArrayList<>();

        @Override
        public List<String> getSharedPaths(String packageName) {
            return shared;
        }

        @Override
        public boolean writeFile(String fileName, InputStream inputStream) {
            // Reads the whole stream into memory and decodes it with
            // ByteArrayOutputStream.toString(), which uses the platform charset; a failed read
            // returns false.
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                inputStream.transferTo(out);
                written.add(fileName + ":" + out);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Sends one request and returns the Bundle given to onResult. The answer is read as soon as
     * invoke returns, so the service must call onResult before returning, or null comes back.
     */
    private static Bundle invoke(MultiFunctionAidl service, Bundle request) throws Exception {
        // A one-element array lets the anonymous callback hand its result out of the method.
        Bundle[] answer = new Bundle[1];
        service.invoke(request, new MultiAidlCallBack.Stub() {
            @Override
            public void onResult(Bundle result) {
                answer[0] = result;
            }
        });
        return answer[0];
    }

    @Test
    public void theCloudAppRegistersAndHandsAFileOver() throws Exception {
        IBinder binder = Robolectric.buildService(ShareService.class).create().get().onBind(new Intent());
        MultiFunctionAidl service = MultiFunctionAidl.Stub.asInterface(binder);

        // createRequest names the method to call, and the callback binder goes under the key
        // paramsClientCallBack.
        Bundle register = BundleUtil.createRequest("registerClientCallBack");
        ClientProvideService client = new ClientProvideService();
        register.putBinder("paramsClientCallBack", client);
        assertTrue(BundleUtil.isResultSuccess(invoke(service, register)));
        // The binder is passed inside one process, so the singleton is expected to hold the very
        // same object.
        assertEquals(client, MultiFunctionAidlUtil.getInstance().getMultiFunctionAidl());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.txt");
        // Files.write with no options creates the file or truncates it, and getBytes uses the
        // platform charset that writeFile also decodes with.
        Files.write(file.toPath(), "cloud data".getBytes());
        Bundle write = BundleUtil.createRequest("writeFile");
        write.putString("paramsFileName", "notes.txt");
        // The service gets a descriptor rather than a path and reads the stream from it; the
        // stored name comes from paramsFileName, "notes.txt", not from the file on disk.
        write.putParcelable("paramsWriteFile", ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        Bundle result = invoke(service, write);
        assertTrue(result.getBoolean("returnWriteFile"));
        // One entry is expected: the given name joined to the file's text.
        assertEquals(List.of("notes.txt:cloud data"), ShareService.written);
    }

    @Test
    public void onlyFilesOfTheSharedFolderAreHandedOut() throws Exception {
        IBinder binder = Robolectric.buildService(ShareService.class).create().get().onBind(new Intent());
        MultiFunctionAidl service = MultiFunctionAidl.Stub.asInterface(binder);
        // mkdirs creates the folder if it is absent, and its path goes into the shared list so
        // files under it count as shared.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share");
        folder.mkdirs();
        ShareService.shared.add(folder.getPath());
        File sharedFile = new File(folder, "note.txt");
        // other.txt sits in the cache directory next to the shared folder, not inside it.
        File otherFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.txt");
        Files.write(sharedFile.toPath(), "shared".getBytes());
        Files.write(otherFile.toPath(), "other".getBytes());

        Bundle request = BundleUtil.createRequest("getFileDescriptorByFilePath");
        request.putString("paramsFilePath", sharedFile.getPath());
        assertTrue(BundleUtil.isResultSuccess(invoke(service, request)));
        // The same Bundle is reused with only the path replaced, so the two answers differ only in
        // where the file lies.
        request.putString("paramsFilePath", otherFile.getPath());
        assertFalse(BundleUtil.isResultSuccess(invoke(service, request)));
    }
}
