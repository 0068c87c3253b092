/*
 * Plays the photo request from another device against CrossDeviceTransparentActivity. start
 * registers a receiver with BroadcastSender for the captured and failed actions, collects every
 * report in received, then launches the activity with device id "pad-1". Each test then plays one
 * outcome: a camera result through the shadow, a return without a result through the controller,
 * or a screen-off broadcast. It idles the main looper and checks the reports, whether the page is
 * finishing, or the last toast. The fields belong to one test instance and are set by start.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import broadcast.BroadcastSender;
import camera.CameraController;

/**
 * O2: another device asks for a photo; the activity opens the camera and hands the photo, or the
 * failure, on to the link with that device.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossDeviceTransparentActivityTest {

    /**
     * Reports are kept in arrival order; the tests read the first one at index 0.
     */
    private final List<Intent> received = new ArrayList<>();
    private Activity page;
    private ActivityController<CrossDeviceTransparentActivity> controller;

    private ShadowActivity start() {
        BroadcastSender sender = BroadcastSender.getInstance(RuntimeEnvironment.getApplication());
        IntentFilter filter = new IntentFilter(CameraController.ACTION_PHOTO_CAPTURED);
        filter.addAction(CameraController.ACTION_CAPTURE_FAILED);
        // The receiver is registered before the activity starts, so a report sent during setup
        // would still be caught.
        sender.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossDeviceTransparentActivity.class)
                .putExtra("deviceId", "pad-1");
        // setup runs the activity through create, start and resume; the camera request is already
        // started by then, since the tests read it right after.
        controller = Robolectric.buildActivity(CrossDeviceTransparentActivity.class, intent).setup();
        page = controller.get();
        return shadowOf(page);
    }

    @Test
    public void theTakenPhotoGoesBackToTheAskingDevice() {
        ShadowActivity activity = start();
        Intent camera = activity.getNextStartedActivityForResult().intent;
        // Either capture action is accepted, depending on which camera the activity picks.
        assertTrue(camera.getAction().endsWith("IMAGE_CAPTURE") || camera.getAction().endsWith("SECURE_CAPTURE"));
        // The output URI is given in the request; the photo is written there, so a result of OK
        // with null data still means a photo was taken.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        activity.receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        Intent sent = received.get(0);
        assertEquals(CameraController.ACTION_PHOTO_CAPTURED, sent.getAction());
        assertEquals("pad-1", sent.getStringExtra(CameraController.EXTRA_DEVICE_ID));
        // The reported path must name the capture file, which ends in the suffix the activity
        // uses.
        assertTrue(sent.getStringExtra(CameraController.EXTRA_PHOTO_PATH).endsWith("_camara.jpg"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void anUnlockedDeviceOpensTheOrdinaryCamera() {
        Intent camera = start().getNextStartedActivityForResult().intent;
        // With nothing locked, the activity is expected to ask for the plain capture action, not
        // the secure one.
        assertEquals("android.media.action.VIVO_IMAGE_CAPTURE", camera.getAction());
    }

    @Test
    public void aCancelledCaptureIsReportedAndItsFileRemoved() {
        ShadowActivity activity = start();
        Intent camera = activity.getNextStartedActivityForResult().intent;

        activity.receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CameraController.ACTION_CAPTURE_FAILED, received.get(0).getAction());
        assertEquals("pad-1", received.get(0).getStringExtra(CameraController.EXTRA_DEVICE_ID));
        // The folder the capture files go in; if it does not exist, listFiles returns null, which
        // counts as no file left.
        File dir = new File(com.android.notes.utils.FileUtils.getInstance(RuntimeEnvironment.getApplication()).getPhonePath(),
                ".vivoNotes/CrossDevice");
        File[] left = dir.listFiles((d, name) -> name.endsWith("_camara.jpg"));
        assertEquals(0, left == null ? 0 : left.length);
        assertTrue(page.isFinishing());
    }

    @Test
    public void comingBackFromTheCameraWithoutAResultReportsOnceAndCloses() {
        start();
        // Going to the background and back with no onActivityResult is what happens when the
        // camera closes without giving a result.
        controller.pause().stop().restart().start().resume();
        NotesHomeTest.settle();

        assertTrue(page.isFinishing());
        // Destroying the page after it finishes must not send a second report: exactly one failure
        // is expected across the return and the destroy.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(CameraController.ACTION_CAPTURE_FAILED, received.get(0).getAction());
    }

    @Test
    public void theScreenTurningOffClosesTheCameraWithAToast() {
        start();
        // The screen-off broadcast goes through the application, so any receiver the activity
        // registered for it gets it.
        page.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The camera for the other device was closed", ShadowToast.getTextOfLatestToast());
    }
}
