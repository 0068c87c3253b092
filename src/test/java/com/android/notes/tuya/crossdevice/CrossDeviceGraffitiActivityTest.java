/*
 * Drives CrossDeviceGraffitiActivity under Robolectric for one phone and PC pair. drawAndSave
 * picks a pen and a colour in the tool picker, strokes the canvas, saves through the toolbar's
 * right button and waits for the picture and the strokes file under the files folder. The tests
 * then reopen the screen to check the continue dialog, the direct load when a connection asks to
 * continue, and the deletion of an auto-saved drawing that is dropped. Each wait goes through
 * idle, which pumps the main looper until this test's draw threads have no queued work.
 */
package com.android.notes.tuya.crossdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.notes.R;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.tuya.TuyaManager;
import com.android.notes.utils.PrivacyUtils;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.penengine.toolpicker.view.VivoToolPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * Drawing for a PC session (started by the PC suite): a pen and a colour picked in the tool picker
 * shown under the canvas draw on it,
 * saving keeps the picture and its strokes, and opening the screen again from the same phone and
 * PC offers to continue.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossDeviceGraffitiActivityTest {

    /** Draw threads of earlier tests' canvases, which may wait on the main thread for good. */
    private static final java.util.Set<Thread> earlierThreads = new java.util.HashSet<>();

    @Before
    public void setUp() {
        // Records every thread alive now, so idle later looks only at the draw threads this test
        // starts.
        earlierThreads.addAll(Thread.getAllStackTraces().keySet());
        // singletons that earlier tests left holding their loopers and listeners
        ReflectionHelpers.setStaticField(FolderSelectorHandler.class, "instance",
                ReflectionHelpers.callConstructor(FolderSelectorHandler.class));
        ((java.util.List<?>) ReflectionHelpers.getField(PenManager.getInstance(), "penListeners")).clear();
        ((java.util.List<?>) ReflectionHelpers.getField(PenManager.getInstance(), "changeListeners")).clear();
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
    }

    /**
     * The deviceId and pcDeviceId pair names the session; the first test swaps pcDeviceId to pc-2
     * to open the screen from another PC with the same phone.
     */
    private static Intent session() {
        return new Intent(RuntimeEnvironment.getApplication(), CrossDeviceGraffitiActivity.class)
                .putExtra("deviceId", "phone-1")
                .putExtra("pcDeviceId", "pc-1");
    }

    /** A pen and a colour picked in the tool picker draw a stroke, and saving keeps it. */
    private static void drawAndSave() throws Exception {
        ActivityController<CrossDeviceGraffitiActivity> controller =
                Robolectric.buildActivity(CrossDeviceGraffitiActivity.class, session()).setup();
        CrossDeviceGraffitiActivity activity = controller.get();
        idle();
        GraffitiCanvasView canvas = activity.findViewById(R.id.tuya_engine_graffiti_canvas);
        // The proxy's picker is cast to VivoToolPicker so the engine's layouts can be found by id
        // below.
        VivoToolPicker picker = (VivoToolPicker) TuyaManager.getInstance().getToolPickerProxy(activity, null).getToolPicker();
        assertNotNull(picker);
        // the PC suite, another app, starts the screen; the picker's bar spans its bottom
        assertTrue(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).exported);
        assertTrue(picker.findViewById(com.vivo.penengine.R.id.root_layout).getWidth() > canvas.getWidth() / 2);

        picker.findViewById(com.vivo.penengine.R.id.fountain_pen_layout).performClick();
        idle();
        picker.findViewById(com.vivo.penengine.R.id.red_colorView).performClick();
        idle();
        // Picking the fountain pen layout gives pen type 2 and the red colour view gives
        // 0xFFF23C3C, as read back from the canvas's current pen.
        assertEquals(2, canvas.getCurrentPen().getPenType());
        assertEquals(0xFFF23C3C, canvas.getCurrentPen().getPenColor());

        stroke(canvas);
        assertFalse(canvas.isContentEmpty());

        ((VToolbar) activity.findViewById(R.id.tool_bar)).getRightButton().performClick();
        // Each file is polled for with waitFor, which runs the loopers and sleeps between checks,
        // rather than checked once.
        waitFor(new File(activity.getFilesDir(), "graffiti/pc_graffiti.png"));
        waitFor(new File(activity.getFilesDir(), "graffiti/pc_graffiti_continue.tuya"));
        // The screen is destroyed and the dialog record reset, so the next screen opened starts
        // with no earlier dialog in getLatestDialog.
        controller.pause().stop().destroy();
        ShadowDialog.reset();
    }

    @Test
    public void aDrawingSavedIsOfferedToContinueOnTheSamePcOnly() throws Exception {
        drawAndSave();

        ActivityController<CrossDeviceGraffitiActivity> again =
                Robolectric.buildActivity(CrossDeviceGraffitiActivity.class, session()).setup();
        idle();
        // Reopening with the same phone and PC shows the continue offer as the latest dialog, with
        // a preview view inside it.
        VDialog offer = (VDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertNotNull(offer.findViewById(R.id.graffiti_preview));
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        GraffitiCanvasView canvas = again.get().findViewById(R.id.tuya_engine_graffiti_canvas);
        assertFalse("the saved strokes were not loaded", canvas.isContentEmpty());
        again.pause().stop().destroy();

        ShadowDialog.reset();
        ActivityController<CrossDeviceGraffitiActivity> otherPc = Robolectric.buildActivity(
                CrossDeviceGraffitiActivity.class, session().putExtra("pcDeviceId", "pc-2")).setup();
        idle();
        // Since the record was reset just before, a null here means the screen opened for pc-2
        // showed no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        otherPc.pause().stop().destroy();
    }

    @Test
    public void aConnectionWithIsContinueLoadsTheDrawingWithoutAsking() throws Exception {
        drawAndSave();

        // With fromConnect and isContinue both true the saved drawing must load straight away, so
        // no dialog may show.
        Intent connect = session().putExtra("fromConnect", true).putExtra("isContinue", true);
        ActivityController<CrossDeviceGraffitiActivity> controller =
                Robolectric.buildActivity(CrossDeviceGraffitiActivity.class, connect).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        GraffitiCanvasView canvas = controller.get().findViewById(R.id.tuya_engine_graffiti_canvas);
        assertFalse("the saved strokes were not loaded", canvas.isContentEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void aDrawingDroppedAfterAnAutoSaveIsDeleted() throws Exception {
        ActivityController<CrossDeviceGraffitiActivity> controller =
                Robolectric.buildActivity(CrossDeviceGraffitiActivity.class, session()).setup();
        CrossDeviceGraffitiActivity activity = controller.get();
        idle();
        // No save button is pressed here: the png appearing proves an automatic save ran after the
        // stroke.
        stroke(activity.findViewById(R.id.tuya_engine_graffiti_canvas));
        File saved = new File(activity.getFilesDir(), "graffiti/pc_graffiti.png");
        waitFor(saved);

        // The back press brings up a dialog whose positive button drops the drawing.
        activity.onBackPressed();
        ((VDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Polls up to 100 rounds, each an idle plus a 50 ms sleep, until the saved picture is
        // gone.
        for (int i = 0; i < 100 && saved.exists(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertFalse("the dropped drawing was kept", saved.exists());
        controller.pause().stop().destroy();
    }

    /**
     * Down at 100,100, ten moves 16 ms apart each 20 px right and 15 px down ending at 300,250,
     * then the up there at 200 ms; the idle after lets the draw threads take the points.
     */
    private static void stroke(GraffitiCanvasView canvas) {
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, 100 + i * 20, 100 + i * 15, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 300, 250, 0));
        idle();
    }

    /**
     * Up to 100 rounds of idle and a 50 ms sleep, so at least 5 s of sleeping pass before the
     * assertion fails.
     */
    private static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(file + " was not written", file.exists());
    }

    /**
     * Runs the main looper until the canvases' draw threads have nothing left; a draw thread may
     * wait for the main thread on its way (clearing the canvas before loading strokes).
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Up to 200 rounds with 10 ms sleeps: the wait ends once no draw thread of this test has
        // queued work, and otherwise the main looper runs so a draw thread waiting on it can move
        // on.
        for (int i = 0; i < 200; i++) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only HandlerThreads named draw-thread count, and only those started after setUp
                // took its snapshot; one whose looper is still null counts as not busy.
                if ("draw-thread".equals(thread.getName()) && thread instanceof android.os.HandlerThread
                        && !earlierThreads.contains(thread)) {
                    Looper looper = ((android.os.HandlerThread) thread).getLooper();
                    busy |= looper != null && !shadowOf(looper).isIdle();
                }
            }
            if (!busy) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // idle declares no checked exception, so an interruption fails the test as an
                // AssertionError.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
