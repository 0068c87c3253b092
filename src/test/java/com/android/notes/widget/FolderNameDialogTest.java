/*
 * Opens a FolderNameDialog over a Robolectric activity and checks that the dialog is showing and
 * that getButton(true) returns a view.
 */
package com.android.notes.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B1: the folder name dialog opens on its screen with its buttons in place. */
@RunWith(RobolectricTestRunner.class)
public class FolderNameDialogTest {

    @Test
    public void theDialogOpensWithItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FolderNameDialog dialog = new FolderNameDialog(activity);
        dialog.show();

        assertTrue(dialog.isShowing());
        // Only the existence of the button chosen by true is checked, not what a tap on it does.
        assertNotNull(dialog.getButton(true));
    }
}
