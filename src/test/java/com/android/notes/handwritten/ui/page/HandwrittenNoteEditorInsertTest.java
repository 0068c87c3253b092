/*
 * Drives the notebook editor activity under Robolectric with native graphics and checks that
 * inserted content reaches the stored note. The content is a picture chosen from the insert menu,
 * a photo sent back by a remote camera, and a PDF chosen from the more menu. Each test opens a
 * fresh notebook through openNewNotebook, which keeps the controller in a field; close then tears
 * the activity down and releases the CoWork client singleton. Results are read back from
 * HandwrittenNoteStore, HandwrittenPageStore and thumbnail files found through NoteSaver, polling
 * with idle until they appear. Before the camera test opens the editor, installDistributedService
 * lets the client bind to an in-process stub.
 */
package com.android.notes.handwritten.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.PopupMenu;

import com.android.notes.R;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.vivo.cowork.components.IVComponentsCallback;
import com.vivo.cowork.components.ComponentsInfo;
import com.vivo.cowork.components.IComponentsManager;
import com.vivo.cowork.components.ResultData;
import com.vivo.cowork.constant.ComponentsConstant;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.proxy.bean.DdsDeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import handwritingstore.HandwrittenNoteStore;
import handwritingstore.HandwrittenPageStore;

/**
 * The notebook editor's menus and the photo of another device's camera: a picture picked from the
 * insert menu and a photo sent back by the remote camera are put on the page (saved in its record
 * and drawn in its thumbnail).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwrittenNoteEditorInsertTest {
    /**
     * Set by openNewNotebook and read by close; it stays null when a test fails before opening,
     * which close checks for.
     */
    private ActivityController<HandwrittenEditActivity> controller;

    /**
     * Runs ten rounds of draining the main looper and sleeping 20 ms, about 200 ms in all, so work
     * posted to the main thread from other threads can arrive and run. An interrupt during a sleep
     * is re-flagged on the thread instead of being swallowed.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Opens the editor on a new, empty notebook with 600 by 800 paper, passing a bean flagged as
     * new. setup() takes the activity through create, start and resume, and idle then lets posted
     * start-up work settle.
     */
    private HandwrittenEditActivity openNewNotebook() {
        NoteHandwrittenBean bean = new NoteHandwrittenBean("", "");
        bean.setNewFlag(true);
        controller = Robolectric.buildActivity(HandwrittenEditActivity.class, new Intent()
                .putExtra("note", bean).putExtra("paper_width", 600).putExtra("paper_height", 800)).setup();
        idle();
        return controller.get();
    }

    @After
    public void close() {
        // Stops and destroys the activity the test opened, then releases the CoWork client
        // singleton so a binding made in one test does not carry into the next.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CoWorkClient.getInstance().release();
    }

    /**
     * Writes a 40 by 30 PNG filled with one color into the app cache and returns the file. Because
     * the fill is uniform, any pixel sampled later from a page or thumbnail can be compared with
     * that one color.
     */
    private static File image(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The note open in the editor, as stored, and the stored record of its first page once it holds a picture. */
    private static HandwrittenPage storedPageWithPicture(HandwrittenEditActivity activity) throws Exception {
        HandwrittenNoteEditorFragment fragment = (HandwrittenNoteEditorFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        // The note's guid keys both stores, so the test reads the same records the editor writes.
        String guid = fragment.viewModel.noteRef.get().getGuid();
        HandwrittenPage page = null;
        // Polls up to 100 times, each after an idle of about 200 ms, until the note record exists
        // and its first page holds at least one element. The note is reread every round because
        // the first page's guid is only known once the note itself is stored. If nothing arrives,
        // a null page fails the assertNotNull below.
        for (int i = 0; i < 100 && (page == null || page.getElements().isEmpty()); i++) {
            idle();
            HandwrittenNote note = (HandwrittenNote) new HandwrittenNoteStore(guid).read();
            if (note != null) {
                page = (HandwrittenPage) new HandwrittenPageStore(guid, note.getPages().get(0)).read();
            }
        }
        assertNotNull(page);
        return page;
    }

    /**
     * Waits for the page's thumbnail file to have content, then decodes it and samples the pixel
     * at (1, 1) near its top-left corner. The tests expect that pixel to carry the inserted
     * picture's color.
     */
    private static int thumbnailCorner(HandwrittenEditActivity activity, HandwrittenPage page) {
        HandwrittenNoteEditorFragment fragment = (HandwrittenNoteEditorFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        File thumbnail = new File(NoteSaver.getThumbnailPath(fragment.viewModel.noteRef.get().getGuid(), page.getGuid()));
        // length() is 0 both for a file that does not exist yet and for one not yet written, so
        // this wait covers both cases.
        for (int i = 0; i < 100 && thumbnail.length() == 0; i++) {
            idle();
        }
        return BitmapFactory.decodeFile(thumbnail.getPath()).getPixel(1, 1);
    }

    /**
     * Taps the insert button and checks that the popup's first item is the insert-picture entry.
     * It calls that item's listener directly and expects a GET_CONTENT picker for any image type.
     */
    @Test
    public void pictureFromTheInsertMenuIsPutOnThePage() throws Exception {
        HandwrittenEditActivity activity = openNewNotebook();
        activity.findViewById(R.id.handwritten_editor_insert).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(activity.getString(R.string.handwritten_insert_picture), menu.getMenu().getItem(0).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Answers the picker as the system would: RESULT_OK, with the chosen red image's file URI
        // as the data.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(Color.RED))));

        HandwrittenPage page = storedPageWithPicture(activity);
        assertEquals(1, page.getElements().size());
        // The single element's first data entry names a file that exists on disk.
        assertTrue(new File(page.getElements().get(0).getDataList().get(0).getData()).exists());
        // Red at the thumbnail corner shows the picture was drawn into the page thumbnail.
        assertEquals(Color.RED, thumbnailCorner(activity, page));
    }

    /**
     * Fakes the distributed components manager, then asks the editor to call up the camera on a
     * device with id pad-1. It checks that the call-up command went to that device, plays back the
     * camera side's success reply carrying a green photo path, and expects green in the page
     * thumbnail.
     */
    @Test
    public void photoOfAnotherDevicesCameraIsPutOnThePage() throws Exception {
        // A one-slot array lets the anonymous stub hand out the callback the editor registers, so
        // the test can call it later as the remote device.
        IVComponentsCallback[] answer = new IVComponentsCallback[1];
        // Each sendRemoteData call is recorded as a pair of device id and bundle.
        ArrayList<Object[]> asked = new ArrayList<>();
        installDistributedService(new IComponentsManager.Stub() {
            @Override
            public int registerRemoteCallback(int businessId, IVComponentsCallback callback) {
                answer[0] = callback;
                return 0;
            }

            @Override
            public int unRegisterRemoteCallback(int businessId, IVComponentsCallback callback) {
                return 0;
            }

            @Override
            public void sendRemoteData(String deviceId, int opt, Bundle bundle) {
                asked.add(new Object[]{deviceId, bundle});
            }

            @Override
            public int startRemoteActivity(String deviceId, ComponentsInfo componentsInfo, Bundle bundle) {
                return 0;
            }

            @Override
            public void stopRemoteActivity(String deviceId, int opt, Bundle bundle) {
            }
        });
        HandwrittenEditActivity activity = openNewNotebook();
        HandwrittenNoteEditorFragment fragment = (HandwrittenNoteEditorFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        DdsDeviceInfo pad = new DdsDeviceInfo();
        pad.setDeviceId("pad-1");
        pad.setDeviceName("Pad");
        // Called directly on the fragment with a hand-built device info.
        fragment.startCameraCmd(pad, true);
        // The command goes out only once the client has bound to the faked service, so the test
        // polls up to 100 idles for the first recorded send.
        for (int i = 0; i < 100 && asked.isEmpty(); i++) {
            idle();
        }
        assertEquals("pad-1", asked.get(0)[0]);
        assertEquals(ComponentsConstant.Cmd.CALL_UP, ((Bundle) asked.get(0)[1]).getInt(ComponentsConstant.Key.CMD));

        // the camera side sends back the photo's path
        Bundle result = new Bundle();
        result.putInt(ComponentsConstant.Key.CMD, ComponentsConstant.Cmd.CALL_UP_SUCCESS);
        result.putInt(ComponentsConstant.Key.OPERATE_TYPE, ComponentsConstant.Type.TAKE_CAMERA);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(image(Color.GREEN).getPath());
        result.putStringArrayList(ComponentsConstant.Key.DATA_LIST, photos);
        // Calls the callback the editor registered, passing an empty ResultData and the bundle
        // with the command, operation type and photo path list. This relies on
        // registerRemoteCallback having run during binding; otherwise answer[0] would still be
        // null.
        answer[0].onResultData(new ResultData(), result);

        HandwrittenPage page = storedPageWithPicture(activity);
        assertEquals(Color.GREEN, thumbnailCorner(activity, page));
    }

    /**
     * Runs with ShadowPdfProcessor in place and picks a two-page PDF through the more menu. It
     * expects the note to gain one page per PDF page, each with a page image and a thumbnail.
     */
    @Test
    @Config(shadows = ShadowPdfProcessor.class)
    public void pdfFromTheMoreMenuAddsAPagePerPdfPage() throws Exception {
        HandwrittenEditActivity activity = openNewNotebook();
        activity.findViewById(R.id.handwritten_editor_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(activity.getString(R.string.handwritten_insert_pdf), menu.getMenu().getItem(0).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals("application/pdf", picker.intent.getType());
        // A small PDF with a catalog, a page tree whose Count is 2, and two 300 by 400 pages. It
        // is written as ISO-8859-1 so each character becomes one byte. The file name, without its
        // extension, is the expected note title.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Lecture.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                    + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
                    + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n"
                    + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n")
                    .getBytes("ISO-8859-1"));
        }
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        HandwrittenNoteEditorFragment fragment = (HandwrittenNoteEditorFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        String guid = fragment.viewModel.noteRef.get().getGuid();
        HandwrittenNote note = null;
        // Polls up to 200 times, about 40 seconds of sleeping at most, until the stored note lists
        // at least two rendered PDF pages.
        for (int i = 0; i < 200 && (note == null || note.getRenderPdfPages().size() < 2); i++) {
            idle();
            note = (HandwrittenNote) new HandwrittenNoteStore(guid).read();
        }
        // the blank first page, then the PDF's two pages, each with its page image and thumbnail
        assertEquals(3, note.getPages().size());
        assertTrue(note.isPdfNote());
        assertEquals("Lecture", note.getTitle());
        // Indexes 1 and 2 are the PDF pages, since index 0 is the notebook's blank first page.
        // Both the full page image and the thumbnail are expected to be blue at the sampled
        // pixels.
        for (int i = 1; i < 3; i++) {
            String pageGuid = note.getPages().get(i);
            Bitmap image = BitmapFactory.decodeFile(NoteSaver.getPdfPagePath(guid, pageGuid));
            assertEquals(Color.BLUE, image.getPixel(10, 10));
            assertEquals(Color.BLUE, BitmapFactory.decodeFile(NoteSaver.getThumbnailPath(guid, pageGuid)).getPixel(1, 1));
        }
    }

    /**
     * Lets the CoWork client find and bind the distributed service inside the test. It installs a
     * fake package whose application metadata carries a service version. It then tells the shadow
     * application which component and binder to return when an intent with that action, component
     * and package is bound.
     */
    private static void installDistributedService(IComponentsManager.Stub components) {
        PackageInfo vdfs = new PackageInfo();
        vdfs.packageName = "com.vivo.vdfs";
        vdfs.applicationInfo = new ApplicationInfo();
        vdfs.applicationInfo.packageName = "com.vivo.vdfs";
        vdfs.applicationInfo.metaData = new Bundle();
        vdfs.applicationInfo.metaData.putInt("vivo.vdfs.service.version", 10);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vdfs);
        ComponentName service = new ComponentName("com.vivo.vdfs", "com.vivo.vdfs.service.VDFSService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("vivo.intent.action.vdfs").setComponent(service).setPackage("com.vivo.vdfs"), service,
                new com.vivo.cowork.pool.IVDistributedBinderPool.Stub() {
                    @Override
                    public IBinder queryBinder(int binderCode) {
                        // The binder pool returns the given components manager only for code 8 and
                        // null for any other code.
                        return binderCode == 8 ? components : null;
                    }
                });
    }
}
