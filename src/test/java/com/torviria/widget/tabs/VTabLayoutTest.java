/*
 * Drives a tab strip by clicking its tab at position 1 twice, and then by U0 and A4, while a
 * listener records each selection callback as a word and a position. The asserts fix the order of
 * callbacks a click produces, and they expect the later calls to move the selection back to 0 with
 * no callback.
 */
package com.torviria.widget.tabs;

import static org.junit.Assert.assertEquals;

import com.torviria.widget.tabs.internal.VTabLayoutInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Screens switch their pages from the tab strip's selection callbacks and read the tab's position. */
@RunWith(RobolectricTestRunner.class)
public class VTabLayoutTest {

    @Test
    public void clickingATabSelectsItAndReportsItsPosition() {
        VTabLayout tabs = new VTabLayout(RuntimeEnvironment.getApplication());
        tabs.Z3("grid");
        tabs.Z3("spectra");
        // Each callback appends a word and the tab's position, so the order of calls can be
        // checked as one string.
        final List<String> events = new ArrayList<>();
        tabs.n0(new VTabLayoutInternal.p_2() {
            @Override
            public void onTabSelected(VTabLayoutInternal.r_2 tab) {
                events.add("select " + tab.i());
            }

            @Override
            public void onTabUnselected(VTabLayoutInternal.r_2 tab) {
                events.add("unselect " + tab.i());
            }

            @Override
            public void onTabReselected(VTabLayoutInternal.r_2 tab) {
                events.add("reselect " + tab.i());
            }
        });
        // A fresh strip reports position 0 as selected before any click.
        assertEquals(0, tabs.getSelectedTabPosition());
        // The first click moves the selection from 0 to 1.
        tabs.X0(1).i.performClick();
        // The second click lands on the tab that is already selected.
        tabs.X0(1).i.performClick();
        assertEquals(1, tabs.getSelectedTabPosition());
        // The old tab is unselected before the new one is selected, and the repeat click gives a
        // reselect rather than a second select.
        assertEquals("[unselect 0, select 1, reselect 1]", events.toString());
        tabs.U0(false);
        tabs.A4(0, false);
        assertEquals(0, tabs.getSelectedTabPosition());
        // There are still three events, so the change back to 0 reached no callback.
        assertEquals(3, events.size());
    }
}
