package com.android.notes.paintingkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.toolbar.DynamicArea;
import com.android.notes.paintingkit.ui.toolbar.PenColorView;
import com.vivo.penengine.engine.view.VivoCanvasView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import graffiti.TuyaSettings;

/**
 * The painting kit's pen panel on a canvas bound through TuyaSettings: a colour picked in the
 * panel becomes the pen's colour in the kit and the pen the canvas draws with.
 */
@RunWith(RobolectricTestRunner.class)
public class PenStyleBlockTest {
    private Activity activity;
    private VivoCanvasView canvas;
    private DynamicArea area;

    @Before
    public void setUp() {
        // listeners of earlier tests' canvases and pickers would answer the pen's changes
        ((java.util.List<?>) ReflectionHelpers.getField(PenManager.getInstance(), "penListeners")).clear();
        ((java.util.List<?>) ReflectionHelpers.getField(PenManager.getInstance(), "changeListeners")).clear();
        // and the pens that earlier tests changed stay changed in the kit's one manager: back to their defaults
        java.util.Map<Integer, Object> pens = ReflectionHelpers.getField(PenManager.getInstance(), "pens");
        for (Integer type : pens.keySet()) {
            pens.put(type, ReflectionHelpers.callInstanceMethod(PenManager.getInstance(), "createDefault",
                    ReflectionHelpers.ClassParameter.from(int.class, type)));
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        canvas = new VivoCanvasView(activity);
        root.addView(canvas, new FrameLayout.LayoutParams(1080, 1400));
        area = new DynamicArea(activity, null);
        root.addView(area, new FrameLayout.LayoutParams(1080, 200));
        activity.setContentView(root, new ViewGroup.LayoutParams(1080, 1600));
        PenManager.getInstance().setCurrentPenType(activity, 2);
        TuyaSettings.getInstance().bindCanvas(activity, canvas);
        idle();
    }

    @After
    public void tearDown() {
        TuyaSettings.getInstance().unbindCanvas(canvas);
    }

    @Test
    public void aColourPickedInThePanelIsThePenTheCanvasDrawsWith() throws InterruptedException {
        area.setStyle(0, 2, 4, false);
        idle();
        PenColorView second = area.findViewById(R.id.iv_dynamic_area_pen_color_2);
        assertNotNull(second);
        int colour = second.getDrawColor();

        second.performClick();
        idle();
        awaitCanvasPen(2, colour);

        assertEquals(colour, PenManager.getInstance().getCurrentPen(activity).getColor());
        assertEquals(2, canvas.getCurrentPen().getPenType());
        assertEquals(colour, canvas.getCurrentPen().getPenColor());
    }

    /** The canvas takes a new pen on its engine's draw thread: wait (at most 5 s) until it holds {@code type} and {@code color}. */
    private void awaitCanvasPen(int type, int color) throws InterruptedException {
        for (int i = 0; i < 250 && (canvas.getCurrentPen().getPenType() != type
                || canvas.getCurrentPen().getPenColor() != color); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
