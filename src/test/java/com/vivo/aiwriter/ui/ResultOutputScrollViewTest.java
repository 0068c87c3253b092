/*
 * Builds a ResultOutputScrollView 500 px tall that holds a clickable child 2000 px tall, so there
 * is content to scroll. It then sends a down event and a move of 100 px upward. The view's
 * intercepted flag must turn on, and a registered listener must have seen the change from not
 * intercepted to intercepted.
 */
package com.vivo.aiwriter.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A drag that starts on a clickable line of the result and turns into a scroll: the listeners hear
 * that the scroll view took the gesture over.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultOutputScrollViewTest {

    @Test
    public void listenersHearWhenADragIsTakenOverMidway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResultOutputScrollView scrollView = new ResultOutputScrollView(activity, null);
        View line = new View(activity);
        line.setClickable(true);
        line.setMinimumHeight(2000);
        scrollView.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        // Idling the main looper lets layout run, so the scroll view has its size before any touch
        // is sent.
        ShadowLooper.idleMainLooper();
        boolean[] heard = new boolean[1];
        // A one-element array lets the lambda set the flag, and OR-ing keeps it true once the
        // false-to-true change has been seen.
        scrollView.listeners.add((preIntercepted, intercepted, preTouching, touching, downY, moveY) ->
                heard[0] |= !preIntercepted && intercepted);

        long t = SystemClock.uptimeMillis();
        // The down lands on the clickable child at y 300, so the child can claim the gesture
        // first.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The move to y 200 is a 100 px drag, well past the usual touch slop, so the scroll view
        // is expected to take the gesture over.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));

        assertTrue(scrollView.intercepted);
        assertTrue(heard[0]);
    }
}
