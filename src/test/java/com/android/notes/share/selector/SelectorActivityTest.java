/*
 * Starts the share selector with an ACTION_SEND text intent, after setting the privacy auth state
 * to full mode, and checks the intent it passes on to the editor. In the plain case a dialog
 * offers choices, and item 0 leads to a new note with the shared text and the share flag. When the
 * referrer field is preset to the handwriting app's package, setup alone starts the editor with
 * the handwritten flag, with no dialog click.
 */
package com.android.notes.share.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.notes.EditWidget;
import com.android.notes.utils.PrivacyUtils;
import com.torviria.widget.dialog.VDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J2: text shared from another app, "new note" picked in the selector, goes on to the editor's share handling. */
@RunWith(RobolectricTestRunner.class)
public class SelectorActivityTest {

    private static ActivityController<SelectorActivity> sharingText() {
        // Set before the activity is built, so the selector's checks during create already see
        // full mode.
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
        Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), SelectorActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        // Returned unbuilt, so a caller can change fields on the activity before setup runs.
        return Robolectric.buildActivity(SelectorActivity.class, share);
    }

    @Test
    public void sharedTextGoesToANewNote() {
        SelectorActivity activity = sharingText().setup().get();
        // Advancing the looper by 500 ms runs delayed posts, such as the one that shows the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        VDialog dialog = (VDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Item 0 is the new-note choice; the null view is passed straight to the list's click
        // listener.
        dialog.getListView().performItemClick(null, 0, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, next.getAction());
        assertEquals("shared words", next.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(next.getBooleanExtra("key_from_share_way", false));
        // The selector finishes itself once it has handed off to the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textSharedFromTheHandwritingAppOpensAHandwrittenNote() {
        ActivityController<SelectorActivity> controller = sharingText();
        // Set on the created but not yet set-up activity, so onCreate already reads this referrer;
        // the field name must match exactly.
        ReflectionHelpers.setField(controller.get(), "mReferrer", "com.vivo.vtouch");
        SelectorActivity activity = controller.setup().get();

        // The start happens during setup itself, so no dialog is clicked here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_share_note_handwritten", false));
    }
}
