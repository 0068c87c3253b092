/*
 * Builds a VCommonLayoutCoordinator from an attribute set with title type 6 and a target top bar
 * id. It then checks that the view with the orginui_vcommonlayout_toptargetview_vtoobar_divider id
 * exists in the result.
 */
package com.torviria.widget.commonlayout;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A layout of title type 6 (tabs with icons) fills its top bar with the tab layout. */
@RunWith(RobolectricTestRunner.class)
public class VCommonLayoutCoordinatorTest {

    @Test
    public void titleType6InflatesTheTabLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attributes are given as strings, as they would be in XML: "6" for the title type and
        // an id reference for the top bar target.
        VCommonLayoutCoordinator layout = new VCommonLayoutCoordinator(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.vtitleType, "6")
                        .addAttribute(R.attr.vtargetTopBarViewId, "@id/torviria_vcommonlayout_toptargetview").build());
        assertNotNull(layout.findViewById(R.id.orginui_vcommonlayout_toptargetview_vtoobar_divider));
    }
}
