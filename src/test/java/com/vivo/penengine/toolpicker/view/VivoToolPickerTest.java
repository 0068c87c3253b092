package com.vivo.penengine.toolpicker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.notes.tuya.TuyaManager;
import com.vivo.penengine.R;
import com.vivo.penengine.engine.view.VivoCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import tuyatool.TuyaToolImpl;

/**
 * The pen tool picker that the doodle tools attach to a canvas: a pen and a colour picked in it
 * become the pen the canvas draws with.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoToolPickerTest {

    @Test
    public void penAndColourPickedInThePickerDrawOnTheCanvas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VivoCanvasView canvas = new VivoCanvasView(activity);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(1080, 1600));
        TuyaManager.getInstance().attach(activity, canvas, TuyaToolImpl::new);
        VivoToolPicker picker = (VivoToolPicker) TuyaManager.getInstance()
                .getToolPickerProxy(activity, null).getToolPicker();
        picker.show();
        idle();
        assertTrue(picker.isShowing());

        picker.findViewById(R.id.fountain_pen_layout).performClick();
        idle();
        picker.findViewById(R.id.red_colorView).performClick();
        idle();

        assertEquals(2, canvas.getCurrentPen().getPenType());
        assertEquals(0xFFF23C3C, canvas.getCurrentPen().getPenColor());
        TuyaManager.getInstance().release(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
