/*
 * Starts the tips activity, takes the alert dialog it shows during setup, and checks its message
 * while the activity is still open. It then taps the positive button and expects the activity to
 * be finishing.
 */
package com.android.notes.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account-removed tip shows over a see-through screen that closes once the tip is read. */
@RunWith(RobolectricTestRunner.class)
public class NotesBillTipsActivityTest {

    @Test
    public void theTipShowsAndClosesTheScreenWhenAcknowledged() {
        NotesBillTipsActivity activity = Robolectric.buildActivity(NotesBillTipsActivity.class).setup().get();
        // The latest dialog Robolectric has recorded, which is the one the activity showed during
        // setup.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.bill_account_removed_tips),
                shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the finish it triggers has happened before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
