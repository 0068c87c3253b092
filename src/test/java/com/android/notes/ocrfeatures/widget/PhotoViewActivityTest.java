/*
 * Drives PhotoViewActivity under Robolectric with a FakeVisionService bound for the AI CV action,
 * so tapping extract gets words built from the picture on screen and passes them on in the text
 * preview intent. installAiService runs before the activity is built, so the package, service,
 * intent filter and binder are in place and the process-wide engine objects are reset. picture
 * writes the images the intent lists. extract clicks, drains the main looper and returns the
 * recognised words. The second test installs no service and checks only the title bar's back
 * button.
 */
package com.android.notes.ocrfeatures.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.android.notes.widget.NotesTitleView;

import com.android.notes.R;
import com.android.notes.component.ai.engine.AISdkOnlineEngine;
import com.vivo.aisdk.ir.service.OfflineIrManager;
import com.vivo.aiservice.cv.IVisionCallback;
import com.vivo.aiservice.cv.IVisionService;
import com.vivo.aiservice.cv.VisionInfo;
import com.vivo.camerascan.TextPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * L2: the editor's picture view has the AI service installed on the device (a fake package and binder here) read the
 * text of the picture on screen and hands it to the text preview.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    /** Reads "picture <width>" from any picture it is given. */
    private static class FakeVisionService extends IVisionService.Stub {
        /**
         * Calls onComplete on the given callback straight away, inside registerCallback itself.
         */
        @Override
        public void registerCallback(IVisionCallback callback) throws RemoteException {
            callback.onComplete();
        }

        /**
         * Ignores the file's bytes and height and reports one OCR word entry built from width,
         * passing serial back with it; a 30-pixel-wide image yields "picture 30".
         */
        @Override
        public int processFile(ParcelFileDescriptor fd, int width, int height, String operation,
                IVisionCallback callback, int serial) throws RemoteException {
            callback.onResult("{\"ocrResult\":[{\"words\":\"picture " + width + "\"}]}", serial);
            return 1;
        }

        @Override
        public void unregisterCallback(IVisionCallback callback) {
        }

        @Override
        public void sendEvent(String data, String operation) {
        }

        /**
         * Returns 0 without calling back; in this fake, results come only from processFile.
         */
        @Override
        public int process(VisionInfo info, String operation, IVisionCallback callback, int serial) {
            return 0;
        }

        @Override
        public void recognize(VisionInfo info, Bundle extras, IVisionCallback callback) {
        }
    }

    /**
     * Registers a package with a long version code and a cv version in its metadata, plus a
     * service that answers the AI CV action. It then binds that action and package to a new
     * FakeVisionService.
     */
    private static void installAiService() {
        PackageInfo service = new PackageInfo();
        service.packageName = "com.vivo.aiservice";
        service.setLongVersionCode(210900);
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        service.applicationInfo.metaData = new Bundle();
        service.applicationInfo.metaData.putInt("aiservice.cv.version", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
        ComponentName vision = new ComponentName(service.packageName, "com.vivo.aiservice.VisionService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(vision);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(vision, new IntentFilter("vivo.intent.action.AI_CV_SERVICE"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("vivo.intent.action.AI_CV_SERVICE").setPackage(service.packageName), vision,
                new FakeVisionService());
        // the engine and the SDK's connections are process-wide: this test's application starts them afresh
        AISdkOnlineEngine.INSTANCE.release();
        OfflineIrManager.getInstance().release();
    }

    /**
     * Writes a PNG that is width by 10 pixels into the app's files directory and returns its path;
     * the fake service reads back only the width, so the pictures are told apart by it.
     */
    private static String picture(String name, int width) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String extract(PhotoViewActivity activity) {
        activity.findViewById(R.id.extract_custom_view).performClick();
        // Idles the main looper five times rather than once, since the click's work may post
        // further steps that each need another pass.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity takes the intent off the queue, so each extract call sees only
        // the preview started by its own click.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("com.android.notes.EditWidget", preview.getStringExtra("from_activity"));
        return preview.getStringExtra("extract_words");
    }

    @Test
    public void extractReadsThePictureOnScreen() throws Exception {
        installAiService();
        ArrayList<String> images = new ArrayList<>();
        images.add(picture("a_gallery.png", 30));
        images.add(picture("b_gallery.png", 60));
        // The intent the editor sends when a picture of the note is tapped.
        Intent intent = new Intent("com.vivo.gallery.ACTION_VIEW")
                .setDataAndType(Uri.fromFile(new File(images.get(0))), "image/*")
                .putStringArrayListExtra("ImagesUri", images).putExtra("Index", 0).putExtra("BBKNotes", true);
        // Resolving through the package manager checks that the manifest routes this action and
        // type to PhotoViewActivity, not just that the class can be built.
        assertEquals(PhotoViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        TextView exportLabel = activity.findViewById(R.id.menu_view).findViewById(R.id.title);
        assertEquals("Export", exportLabel.getText().toString());

        // Index 0 shows the 30-pixel picture first, so the fake answers with that width.
        assertEquals("picture 30", extract(activity));
        ViewPager2 pager = activity.findViewById(2131297620);
        // Passing false jumps straight to the second page without a scroll animation, so the next
        // click reads the 60-pixel picture.
        pager.setCurrentItem(1, false);
        assertEquals("picture 60", extract(activity));
    }

    @Test
    public void theTitleBarsBackButtonShowsAndClosesTheViewer() throws Exception {
        // No installAiService here: the back button is checked with no service bound.
        ArrayList<String> images = new ArrayList<>();
        images.add(picture("c_gallery.png", 30));
        Intent intent = new Intent("com.vivo.gallery.ACTION_VIEW")
                .setDataAndType(Uri.fromFile(new File(images.get(0))), "image/*")
                .putStringArrayListExtra("ImagesUri", images).putExtra("Index", 0).putExtra("BBKNotes", true);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        android.widget.Button back = ((NotesTitleView) activity.findViewById(2131298405)).getLeftButton();

        assertTrue(back.isShown());
        // isFinishing turns true as soon as finish is called, so the assertion holds right after
        // the click without idling.
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
