package com.torviria.widget.vlinearmenu;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Any interpolator can be named. */
@RunWith(RobolectricTestRunner.class)
public class AnimLinearLayoutTest {

    @Test
    public void aPlainInterpolatorAttributeInflates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(new AnimLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.interpolatorDown, "@android:anim/accelerate_interpolator").build()));
    }
}
