/*
 * Adds a menu icon under id 3, fires that id through the inner platform Toolbar's menu, and checks
 * that the listener hears it. It then checks the item's visibility after C1, and that entering and
 * leaving edit mode hides and shows the inner bar.
 */
package com.torviria.widget.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Screens add menu icons by id and hear their taps; edit mode swaps the bar for the edit buttons. */
@RunWith(RobolectricTestRunner.class)
public class VToolbarTest {

    @Test
    public void menuTapsReachTheListenerAndEditModeSwapsTheBars() {
        VToolbar toolbar = new VToolbar(RuntimeEnvironment.getApplication(), null);
        List<Integer> taps = new ArrayList<>();
        toolbar.addMenuIcon(new ColorDrawable(), 3);
        toolbar.setMenuItemClickListener(item -> taps.add(item.getItemId()));

        // The test relies on the platform Toolbar being child 0, and the cast fails if the child
        // order changes.
        Toolbar inner = (Toolbar) toolbar.getChildAt(0);
        // The action is performed through the inner menu, the same route a tap takes, instead of
        // calling the listener directly.
        inner.getMenu().performIdentifierAction(3, 0);
        assertEquals("[3]", taps.toString());

        // After C1(3, false) the item with id 3 is expected to be hidden.
        toolbar.C1(3, false);
        assertFalse(inner.getMenu().findItem(3).isVisible());

        // z0 is expected to be false before edit mode is entered.
        assertFalse(toolbar.z0());
        toolbar.s1(true, false);
        assertTrue(toolbar.isEditMode());
        // INVISIBLE rather than GONE, so the inner bar keeps its layout space while the edit
        // buttons show.
        assertEquals(View.INVISIBLE, inner.getVisibility());
        toolbar.setEditMode(false);
        assertEquals(View.VISIBLE, inner.getVisibility());
    }
}
