/*
 * Builds a SplitView at an exact window size and checks how wide its main pane comes out. A 1000
 * by 700 landscape window gives a split with a 400 px main pane, which drops to 0 once full mode
 * is set and the view is measured and laid out again. A 400 by 800 portrait window gives a 0 px
 * main pane.
 */
package com.vivo.rxui.view.splitview.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Screens size their sheets by the main pane: both panes only on a wide window, none in full mode. */
@RunWith(RobolectricTestRunner.class)
public class SplitViewTest {

    /**
     * Both measure and layout run before any width is read, and the EXACTLY specs pin the view to
     * exactly the given size.
     */
    private static SplitView laidOut(int width, int height) {
        SplitView view = new SplitView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp-land-mdpi")
    public void aWideWindowSplitsByTheProportionUntilFullMode() {
        SplitView view = laidOut(1000, 700);
        assertTrue(view.a());
        assertTrue(view.getSplitViewHolder().isSplitMode());
        // Sub pane 1.5 times the main pane: 400 + 600.
        assertEquals(400, view.getMainWidth());

        // The checks below follow a fresh measure and layout at the same size, so they see the
        // widths that result from full mode.
        view.setFullMode(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 700);
        assertTrue(view.b());
        assertTrue(view.G());
        assertEquals(0, view.getMainWidth());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-port-mdpi")
    public void aNarrowWindowShowsOnePane() {
        SplitView view = laidOut(400, 800);
        assertFalse(view.a());
        assertTrue(view.G());
        assertEquals(0, view.getMainWidth());
    }
}
