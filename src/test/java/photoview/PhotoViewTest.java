/*
 * Simulates two-finger pinches on a PhotoView by building raw MotionEvents, zooming in around one
 * focus point and out around another, then checks the image matrix's horizontal translation. send
 * builds one event with the fingers placed symmetrically about focusX. pinch issues the down,
 * pointer-down, ten moves, pointer-up and up sequence. The shared time field keeps event times
 * rising across every call.
 */
package photoview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pinched back to its fitted size, a photo sits where it was fitted, wherever the pinches were. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    /**
     * Event timestamp in milliseconds; it only grows, so no two events share a time or run
     * backwards.
     */
    private long time;

    private void send(PhotoView view, int action, int fingers, float focusX, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits at focusX - half and finger 1 at focusX + half, so the span is 2 *
            // half and the focus stays at focusX; for example, focusX 300 and half 100 give x 200
            // and 400.
            coords[i].x = i == 0 ? focusX - half : focusX + half;
            coords[i].y = 500;
        }
        time += 20;
        MotionEvent event = MotionEvent.obtain(0, time, action, fingers, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private void pinch(PhotoView view, float focusX, float fromHalf, float toHalf) {
        // Puts a one-second gap before each gesture, on top of the 20 ms step per event.
        time += 1000;
        // Encodes pointer index 1 in the action bits, marking the second finger as the one going
        // down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(view, MotionEvent.ACTION_DOWN, 1, focusX, fromHalf);
        send(view, MotionEvent.ACTION_POINTER_DOWN | second, 2, focusX, fromHalf);
        for (int i = 1; i <= 10; i++) {
            // half moves linearly in ten steps; the first pinch goes 115, 130, and so on up to
            // 250, a span of 200 growing to 500 (factor 2.5). The second goes from 800 to 200
            // (factor 0.25), so together they ask for 0.625 of the start.
            send(view, MotionEvent.ACTION_MOVE, 2, focusX, fromHalf + (toHalf - fromHalf) * i / 10);
        }
        send(view, MotionEvent.ACTION_POINTER_UP | second, 2, focusX, toHalf);
        send(view, MotionEvent.ACTION_UP, 1, focusX, toHalf);
    }

    @Test
    public void zoomingInAtOneSpotAndOutAtAnotherLeavesThePhotoCentred() {
        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // A 100x100 bitmap in a 1000x1000 view; the expected x translation of 0 is where the
        // fitted image started.
        view.layout(0, 0, 1000, 1000);

        pinch(view, 300, 100, 250);
        pinch(view, 700, 400, 100);

        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // A tolerance of half a pixel absorbs float rounding in the matrix.
        assertEquals(0f, values[Matrix.MTRANS_X], 0.5f);
    }
}
