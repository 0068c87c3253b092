/*
 * Runs the card editor under Robolectric and checks its geometry and where the typed text ends up.
 * A shared helper opens the editor with a height and vertical position and checks the card's start
 * and grown size. One test binds a messenger to the card service before typing, so the text sent
 * on finish can be caught. The other test saves through the options dialog and queries the notes
 * provider.
 */
package com.android.notes.hiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notesbill.HiboardService;
import com.android.notes.utils.DisplayUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * I7: the launcher card opens its editor where the tapped text sits; the editor grows to full
 * height, and what the user writes comes back to the card as its draft, or becomes a note.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Builds the editor from the two extras and checks that the card's bottom margin is screen
     * height minus height minus y. For example, on a 2000-pixel screen, height 200 and y 900 give
     * a margin of 900. It then resumes the editor and returns the controller in a visible state.
     */
    private static ActivityController<EditActivity> open(int height, int y) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("textview_height", height).putExtra("textview_y_position", y);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).create();
        EditActivity editor = controller.get();
        LinearLayout card = editor.findViewById(R.id.root_layout);
        // the card starts where the tapped text was
        assertEquals(DisplayUtils.getInstance().getScreenHeight() - height - y,
                ((LinearLayout.LayoutParams) card.getLayoutParams()).bottomMargin);
        assertEquals(height, ((EditText) editor.findViewById(R.id.hiboard_edit)).getMaxHeight());
        controller.start().resume().visible();
        // Half a second of looper time lets the posted growth reach the whole-height dimension
        // before the height is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(editor.getResources().getDimensionPixelSize(R.dimen.hiboard_edit_activity_whole_height),
                card.getLayoutParams().height);
        return controller;
    }

    @Test
    public void theDraftGoesBackToTheCard() throws Exception {
        // The reply handler below is the only messenger the service is given, so the draft
        // assertion later depends on the service keeping it.
        HiboardService service = Robolectric.buildService(HiboardService.class).create().get();
        // A one-element array lets the anonymous handler store a value from inside its method.
        Message[] reply = {null};
        Message hello = Message.obtain(null, 1);
        Bundle sign = new Bundle();
        sign.putString("vivo_sign", RuntimeEnvironment.getApplication().getString(R.string.config_vivo_certy));
        hello.setData(sign);
        hello.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // A copy is kept because the looper recycles the dispatched message once
                // handleMessage returns.
                reply[0] = Message.obtain(m);
            }
        });
        new Messenger(service.onBind(new Intent())).send(hello);

        EditActivity editor = open(200, 900).get();
        ((EditText) editor.findViewById(R.id.hiboard_edit)).setText("buy milk");
        // Cleared after opening so that any earlier reply cannot satisfy the wait below; only a
        // message that arrives after the finish click counts.
        reply[0] = null;
        editor.findViewById(R.id.btn_finish).performClick();
        // Polls for at most 100 rounds of 50 ms looper time plus a 10 ms real sleep that lets
        // other threads post. If time runs out, the assertions below fail.
        for (int i = 0; i < 100 && (reply[0] == null || !editor.isFinishing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(editor.isFinishing());
        assertEquals("buy milk", reply[0].getData().getString("sketch_text"));

        // opened again from another line of the card, the editor shows the draft
        EditActivity again = open(300, 600).get();
        // The second editor is a new instance with other geometry (300, 600), so the draft it
        // shows must have come from outside the first activity.
        assertEquals("buy milk", ((EditText) again.findViewById(R.id.hiboard_edit)).getText().toString());
    }

    /**
     * Depth-first search of a view tree that returns the first ListView it meets, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void saveAsNoteStoresTheText() {
        EditActivity editor = open(120, 1000).get();
        ((EditText) editor.findViewById(R.id.hiboard_edit)).setText("call the plumber");
        editor.findViewById(R.id.btn_more).performClick();
        // The options dialog's list is found by walking its decor view, because no id for it is
        // used.
        ListView options = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 0 is the option the test treats as saving to a note.
        options.performItemClick(null, 0, 0);
        // the first save explains itself once
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted save before the provider is queried.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = editor.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                "new_content LIKE ?", new String[]{"%call the plumber%"}, null)) {
            // The % wildcards match the text anywhere in new_content; a count of exactly 1 means
            // one note was stored, not zero or two.
            assertEquals(1, c.getCount());
        }
    }
}
