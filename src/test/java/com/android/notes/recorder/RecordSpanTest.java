/*
 * Checks that a touch on RecordSpan's play button that is cancelled rather than released does
 * nothing: the record's duration of 18 is unchanged afterwards.
 */
package com.android.notes.recorder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordSpanTest {
    @Test
    public void aCancelledTapOnThePlayButtonLeavesPlaybackAsItIs() {
        Context context = RuntimeEnvironment.getApplication();
        RecordSpan span = new RecordSpan(context, Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888), 0);
        span.getRecord().duration = 18;
        // Reads the private play button position and adds 1 so the touch lands just past the
        // button's left edge; y 10 lies within the 200-pixel-high bitmap.
        float x = ReflectionHelpers.<Float>getField(span, "playButtonX") + 1f;
        span.onTouch(new View(context), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0));
        // ACTION_CANCEL ends the gesture with no release, so no tap should be handled.
        span.onTouch(new View(context), MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, 10f, 0));
        assertEquals(18, span.getRecord().duration);
    }
}
