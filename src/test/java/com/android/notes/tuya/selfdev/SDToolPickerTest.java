package com.android.notes.tuya.selfdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.notes.tuya.NoteSizeLevel;
import com.android.notes.tuya.PenInfo;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.util.BrushSizeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The note page's tool picker on its own canvas: a pen applied through it is the pen the canvas
 * draws with, and it reads back in the page's size levels.
 */
@RunWith(RobolectricTestRunner.class)
public class SDToolPickerTest {
    private Activity activity;
    private SDAdapterCanvasView canvas;
    private SDToolPicker picker;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        canvas = new SDAdapterCanvasView(activity, null);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(1080, 1600));
        picker = new SDToolPicker(activity);
        picker.bindCanvas(canvas);
        idle();
    }

    @Test
    public void anAppliedPenIsThePenTheCanvasDrawsWith() throws InterruptedException {
        picker.applyPen(2, 0xFFF23C3C, 200, NoteSizeLevel.NOTES_LEVEL_3);
        idle();
        // the engine takes the pen on its draw thread: wait (at most 5 s) for it to get there
        SDCanvasView engineCanvas = (SDCanvasView) canvas.getCanvasView();
        for (int i = 0; i < 250 && engineCanvas.getCurrentPen().getPenColor() != 0xFFF23C3C; i++) {
            Thread.sleep(20);
            idle();
        }

        Pen drawing = engineCanvas.getCurrentPen();
        assertEquals(2, drawing.getPenType());
        assertEquals(0xFFF23C3C, drawing.getPenColor());
        assertEquals(200, drawing.getPenAlpha());
        // The engine takes the level as the stroke width it stands for.
        assertEquals(BrushSizeUtil.convertToPenSize(2, 3), drawing.getPenSize(), 0f);

        PenInfo current = picker.getCurrPen();
        assertEquals(2, current.getPenType());
        assertEquals(0xFFF23C3C, current.getPenColor());
        assertEquals(NoteSizeLevel.NOTES_LEVEL_3, current.getSizeLevel());
        assertSame(current, picker.getCurrPen());
    }

    @Test
    public void anEmptyCanvasReportsEmptyAndAClearResetsTheChange() {
        assertSame(canvas.getCanvasView(), canvas.getVivoCanvas());
        assertTrue(canvas.isContentEmpty());
        assertFalse(canvas.canUndo());

        canvas.setChange(true);
        canvas.clearAll();
        assertFalse(canvas.isChanged());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
