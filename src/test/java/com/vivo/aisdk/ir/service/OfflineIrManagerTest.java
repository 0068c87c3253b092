package com.vivo.aisdk.ir.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.android.notes.component.ai.engine.AISdkOnlineEngine;
import com.android.notes.component.ai.engine.EngineFactory;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aiservice.cv.IVisionCallback;
import com.vivo.aiservice.cv.IVisionService;
import com.vivo.aiservice.cv.VisionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** L2: the AI service installed on the device (a fake package and binder here) answers the app's picture reading. */
@RunWith(RobolectricTestRunner.class)
public class OfflineIrManagerTest {

    /** Reads "words on the page" from any picture it is given. */
    private static class FakeVisionService extends IVisionService.Stub {
        @Override
        public void registerCallback(IVisionCallback callback) throws android.os.RemoteException {
            callback.onComplete();
        }

        @Override
        public int processFile(ParcelFileDescriptor fd, int width, int height, String operation, IVisionCallback callback,
                int serial) throws android.os.RemoteException {
            callback.onResult("{\"ocrResult\":[{\"words\":\"words on the page\"}]}", serial);
            return 1;
        }

        @Override
        public void unregisterCallback(IVisionCallback callback) {
        }

        @Override
        public void sendEvent(String data, String operation) {
        }

        @Override
        public int process(VisionInfo info, String operation, IVisionCallback callback, int serial) {
            return 0;
        }

        @Override
        public void recognize(VisionInfo info, Bundle extras, IVisionCallback callback) {
        }
    }

    @Test
    public void theInstalledServiceReadsThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo service = new PackageInfo();
        service.packageName = "com.vivo.aiservice";
        service.setLongVersionCode(210900);
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        service.applicationInfo.metaData = new Bundle();
        service.applicationInfo.metaData.putInt("aiservice.cv.version", 1);
        shadowOf(app.getPackageManager()).installPackage(service);
        ComponentName vision = new ComponentName(service.packageName, "com.vivo.aiservice.VisionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(vision);
        shadowOf(app.getPackageManager()).addIntentFilterForService(vision, new IntentFilter("vivo.intent.action.AI_CV_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("vivo.intent.action.AI_CV_SERVICE").setPackage(service.packageName), vision, new FakeVisionService());
        // the engine and the SDK's connections are process-wide: this test's application starts them afresh
        AISdkOnlineEngine.INSTANCE.release();
        OfflineIrManager.getInstance().release();
        EngineFactory.getEngine();

        File picture = File.createTempFile("page", ".png", app.getCacheDir());
        new FileOutputStream(picture).close();
        final Object[] answer = new Object[2];
        Request request = new Request() {
            {
                apiType = 1001;
                data = new Object[] {ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY)};
                callback = (code, type, results) -> {
                    answer[0] = code;
                    answer[1] = results[0];
                };
            }
        };
        try {
            OfflineIrManager.getInstance().ocr(request);
        } catch (PendingException e) {
            // sent once the service has come up
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(200, answer[0]);
        assertTrue(String.valueOf(answer[1]).contains("words on the page"));
    }
}
