package com.android.notes.utils;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A slide bar whose status changes while a finger is already on it keeps taking the drag. */
@RunWith(RobolectricTestRunner.class)
public class SlideSeekBarTest {

    @Test
    public void aStatusSetDuringADragDoesNotCrashTheNextMove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideSeekBar bar = new SlideSeekBar(activity, null);
        bar.layout(0, 0, 300, 40);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));

        bar.setStatus(2);
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 20, 0));
    }
}
