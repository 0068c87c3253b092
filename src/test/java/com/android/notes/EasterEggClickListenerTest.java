/*
 * Opens the editor the way a user would, by tapping the home's checklist quick entry and building
 * EditNote from the intent it starts, then takes its current fragment by reflection. A bare
 * FrameLayout holding a hidden container and a shown AlertDialog with a title go to
 * EasterEggSetupTask. The dialog's title view, found by the platform's alertTitle id, is then
 * tapped to count the taps.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The editor's title tap counter: the seventh tap on a dialog's title shows the hidden container. */
@RunWith(RobolectricTestRunner.class)
public class EasterEggClickListenerTest {

    @Before
    public void setUp() {
        NotesHomeTest.freshDatabase();
    }

    @Test
    public void seventhTitleTapShowsTheContainer() {
        // The editor page, opened from the home's quick entry.
        Notes home = Robolectric.buildActivity(Notes.class).setup().get();
        NotesHomeTest.settle();
        home.findViewById(R.id.quick_entry_do_check_list).performClick();
        EditNote host = Robolectric.buildActivity(EditNote.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditNoteFragment fragment = ReflectionHelpers.getField(host, "currentFragment");
        FrameLayout root = new FrameLayout(host);
        View container = new View(host);
        // The container starts hidden, so the asserts can see the seventh tap, and no earlier one,
        // make it visible.
        container.setId(2131298378);
        container.setVisibility(View.GONE);
        root.addView(container);
        AlertDialog dialog = new AlertDialog.Builder(host).setTitle("Notes").create();
        dialog.show();
        // run is called straight on the test thread, so whatever the task sets up is in place
        // before the first tap.
        new EasterEggSetupTask(fragment, root, dialog).run();
        TextView title = dialog.getWindow().findViewById(
                android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android"));

        // Six taps must leave the container hidden; the next one makes seven.
        for (int i = 0; i < 6; i++) {
            title.performClick();
        }
        assertEquals(View.GONE, container.getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
    }
}
