/*
 * Opens the standalone doodle activity through its public action and draws one stroke with
 * synthetic touch events. It then presses the title bar's right button and waits for the activity
 * to finish. The saved picture's path is caught from a local broadcast, and the file is checked
 * for ink with the editor doodle test's helper. That test's setup also prepares the storage and
 * database used here.
 */
package com.android.notes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.tuya.EditTuyaControllerTest;
import com.vivo.common.BbkTitleView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/** F4: the standalone doodle screen opens from its action, takes strokes and saves them as a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuyaActivityTest {

    /**
     * Runs before each test. The draw-traversal switch it turns on is static in Robolectric, so
     * tearDown turns it off again for later tests in the same process.
     */
    @Before
    public void setUp() throws Exception {
        // the same storage and notes database as the editor's doodle
        new EditTuyaControllerTest().setUp();
        // the screen saves what PixelCopy reads from its window, which needs drawn frames
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    /**
     * Sends one touch at the given point, with its down time and event time both taken from the
     * uptime clock and no modifier state. Dispatch is synchronous, so the event can be recycled
     * straight after it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDrawingIsSavedAsAPicture() throws Exception {
        // A one-element array lets the anonymous receiver write the path back. It stays null if no
        // save broadcast arrives.
        String[] saved = new String[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved[0] = intent.getStringExtra("tuya");
            }
        }, new IntentFilter("com.vivo.notes.SAVE_TUYA_ACTION"));
        // setPackage limits resolution to this app, so the assertion below checks that this app
        // itself declares an activity for the action.
        Intent intent = new Intent("com.android.notes.ACTION_ADD_TUYA").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        TuyaActivity activity = Robolectric.buildActivity(TuyaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View canvas = activity.findViewById(R.id.canvas);
        // The canvas must already be laid out with a height, or the touches below would land
        // outside it.
        assertTrue(canvas.getHeight() > 0);
        touch(canvas, MotionEvent.ACTION_DOWN, 100f, 100f);
        // Ten moves, each 20 px right and 10 px down, carry the stroke from (100,100) to
        // (300,200), the point where the finger lifts.
        for (int i = 1; i <= 10; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, 100f + 20 * i, 100f + 10 * i);
        }
        touch(canvas, MotionEvent.ACTION_UP, 300f, 200f);
        // the next frame shows the strokes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((BbkTitleView) activity.findViewById(R.id.title)).getRightButton().performClick();
        // Polls up to 500 times at 20 ms, about 10 s, for the save to finish the activity. The
        // sleep lets work off the main thread proceed, and the idle runs what it posts back.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertNotNull(saved[0]);
        // The broadcast must have named a file, and that file must contain drawn pixels.
        assertTrue(EditTuyaControllerTest.hasInk(new File(saved[0])));
    }
}
