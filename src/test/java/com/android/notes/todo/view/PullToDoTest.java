/*
 * Checks that the PullToDo container follows a downward drag. A clickable child is added so the
 * touch starts on content, a callback that does nothing is set, and one down event and two move
 * events are dispatched straight to the view. A positive translationY afterwards shows the view
 * moved with the finger.
 */
package com.android.notes.todo.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A downward drag that starts on the content of the pull view moves the view with it. */
@RunWith(RobolectricTestRunner.class)
public class PullToDoTest {

    @Test
    public void aDownwardDragPullsTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToDo pull = new PullToDo(activity, null);
        View content = new View(activity);
        // Clickable, so the drag starts on a view that handles touches.
        content.setClickable(true);
        pull.addView(content, 300, 400);
        activity.setContentView(pull);
        shadowOf(Looper.getMainLooper()).idle();
        pull.setCallback(new PullToDo.PullCallback() {
            @Override
            public void openPulling() {
            }

            @Override
            public void cancelPulling() {
            }

            @Override
            public void setHomeUnReadCornerVisibilityForAnimation(int msg_show) {
            }
        });

        // Down at y 100, then moves to 200 and 300, 10 ms apart: 200 px downward in total.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 300, 0));

        assertTrue(pull.getTranslationY() > 0);
    }
}
