/*
 * Taps a folder row that has a pressed-state background and rebinds it with a plain color. The
 * first case rebinds right after the tap; the second rebinds 200 ms into the release. In both
 * cases it checks, after 500 ms of looper time, that the background is still a ColorDrawable and
 * has not been replaced by the row's fade.
 */
package com.android.notes.home.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A folder row is tapped and then bound again with a new background while its release fade is
 * still pending or running: the row keeps the new background.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFolderItemRootTest {

    @Test
    public void aRowBoundAgainAfterATapKeepsItsNewBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeFolderItemRoot row = new HomeFolderItemRoot(activity, null);
        // While pressed, the row shows a two-layer drawable; otherwise a plain white color, so a
        // leftover fade drawable would not be a ColorDrawable.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new LayerDrawable(new Drawable[]{new ColorDrawable(0xFFFFFFFF), new ColorDrawable(0xFF808080)}));
        states.addState(new int[0], new ColorDrawable(0xFFFFFFFF));
        row.setBackground(states);

        tap(row);
        // A color resource gives a ColorDrawable, which the assertion tells apart from the layered
        // pressed state.
        row.setBackgroundResource(android.R.color.black);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(row.getBackground() instanceof ColorDrawable);

        row.setBackground(states);
        tap(row);
        // After 200 ms the fade is pending or running when the row is rebound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        row.setBackgroundResource(android.R.color.white);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(row.getBackground() instanceof ColorDrawable);
    }

    /**
     * Sends a down event and, 50 ms later, an up event at the same point (10, 10), so the row sees
     * a tap rather than a move.
     */
    private static void tap(HomeFolderItemRoot row) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
