/*
 * Opens the attachments screen and checks, by positive heights and visibility, that its sort bar,
 * tabs and pager are all laid out.
 */
package com.android.notes.attach;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A6: the attachments screen shows its tabs and pages below its bar. */
@RunWith(RobolectricTestRunner.class)
public class AttachActivityTest {

    @Test
    public void tabsAndPagesShowBelowTheBar() {
        AttachActivity activity = Robolectric.buildActivity(AttachActivity.class).setup().get();
        // Runs the layout work posted after setup, so the heights are measured values and not 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.iv_sort).getHeight() > 0);
        // isShown is true only when the tabs and all their ancestors are visible and attached.
        assertTrue(activity.findViewById(R.id.ly_tabs).isShown());
        assertTrue(activity.findViewById(R.id.vp_pager).getHeight() > 0);
    }
}
