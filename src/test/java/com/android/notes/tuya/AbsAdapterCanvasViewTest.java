/*
 * Checks the canvas's touch state when a scroll-model listener claims the lift of a stroke. The
 * stub listener never ignores an event and asks to intercept only ACTION_UP, so the down reaches
 * the canvas while the up is the one offered for interception, and isTouching must then read
 * false.
 */
package com.android.notes.tuya;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.notes.tuya.selfdev.SDAdapterCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A stroke on the doodle canvas whose lift is taken by the page's scroll: the canvas no longer
 * reports a touch once the finger is up.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsAdapterCanvasViewTest {

    @Test
    public void aStrokeEndedByTheScrollIsNoLongerTouching() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDAdapterCanvasView canvas = new SDAdapterCanvasView(activity, null);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(1080, 1600));
        canvas.setOnScrollModelChangeListener(new AbsAdapterCanvasView.ScrollModelListener() {
            public boolean shouldIgnore(MotionEvent ev) {
                return false;
            }

            public boolean shouldIntercept(MotionEvent ev) {
                // Only ACTION_UP returns true, so the down at 100,100 is never claimed.
                return ev.getAction() == MotionEvent.ACTION_UP;
            }
        });
        long now = SystemClock.uptimeMillis();

        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Shares the down time of the first event, so this lift ends that same gesture, 80 ms
        // later and 200 px lower.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 100, 300, 0));

        assertFalse(canvas.isTouching());
    }
}
