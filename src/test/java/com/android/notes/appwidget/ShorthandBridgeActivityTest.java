/*
 * Starts the shorthand bridge activity with action 11 and fills in the dialog it shows. After the
 * confirm click, it polls the notes provider until a note holds the typed text. Saving happens off
 * the main thread, which is why the test waits for background work in its teardown.
 */
package com.android.notes.appwidget;

import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.finishBackgroundWork;
import static com.android.notes.appwidget.EffectTodoAppWidgetProviderTest.waitFor;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.android.notes.R;
import com.android.notes.appwidget.shorthand.ShorthandBridgeActivity;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** I3: text typed into the shorthand widget's dialog (action 11) is saved as the shorthand note. */
@RunWith(RobolectricTestRunner.class)
public class ShorthandBridgeActivityTest {

    @After
    public void tearDown() throws Exception {
        // Waits for the worker threads the save started, so they end within this test.
        finishBackgroundWork();
    }

    @Test
    public void theTextDialogSavesAShorthandNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Puts the privacy state in full mode before the activity is created.
        PrivacyUtils.setAuthState(app, PrivacyUtils.AuthState.FULL_MODE);
        Intent intent = new Intent(app, ShorthandBridgeActivity.class).putExtra("action", 11);
        Robolectric.buildActivity(ShorthandBridgeActivity.class, intent).setup();

        // The dialog is shown during setup(), so the most recent dialog is the text entry one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_content_et)).setText("call the plumber");
        dialog.findViewById(R.id.confirm_button).performClick();

        // The save completes after the click returns, so the provider is polled instead of being
        // read once.
        waitFor(() -> noteContains(app, "call the plumber"));
    }

    private static boolean noteContains(Application app, String text) {
        // Matches on the content column with LIKE %text%, so the check passes if any note contains
        // the text.
        try (Cursor cursor = app.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{VivoNotesContract.Note.CONTENT}, VivoNotesContract.Note.CONTENT + " LIKE ?",
                new String[]{"%" + text + "%"}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }
}
