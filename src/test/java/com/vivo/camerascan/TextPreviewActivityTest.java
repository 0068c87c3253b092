/*
 * Starts TextPreviewActivity with the extracted words and the class to return to in its intent,
 * then checks the insert button in two ways. In the first test, the button must show its label and
 * have a laid-out size. Clicking it must start the named editor class with the words as
 * note_content, trimmed of the trailing space, and finish the activity. In the second test, hiding
 * the button and at once showing it again, then letting 500 ms of looper time pass, must leave it
 * visible at full alpha.
 */
package com.vivo.camerascan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.notes.R;
import com.vivo.camerascan.view.ImageTextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** L1: the scanned words are shown for editing, and the insert button, which shows its word, sends them to the note. */
@RunWith(RobolectricTestRunner.class)
public class TextPreviewActivityTest {

    @Test
    public void insertSendsTheWordsToTheEditor() {
        // The trailing space in "scanned words " is deliberate, since the editor is expected to
        // receive the words trimmed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextPreviewActivity.class)
                .putExtra("extract_words", "scanned words ").putExtra("from_activity", "com.android.notes.EditWidget");
        TextPreviewActivity activity = Robolectric.buildActivity(TextPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ImageTextButton insert = activity.findViewById(R.id.insert_note);
        assertEquals(activity.getString(R.string.words_preview_insert), insert.getMText());
        // A non-zero width and height show the button was actually laid out, not merely present.
        assertTrue(insert.getWidth() > 0 && insert.getHeight() > 0);
        insert.performClick();

        // getNextStartedActivity returns the intent the click started, so its component and extra
        // can be checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.notes.EditWidget", started.getComponent().getClassName());
        assertEquals("scanned words", started.getStringExtra("note_content"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void insertButtonShownAgainBeforeItsFadeEndsStaysShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextPreviewActivity.class)
                .putExtra("extract_words", "scanned words").putExtra("from_activity", "com.android.notes.EditWidget");
        TextPreviewActivity activity = Robolectric.buildActivity(TextPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ImageTextButton insert = activity.findViewById(R.id.insert_note);
        // GONE and then VISIBLE with no looper time between them, so any fade started by hiding is
        // still pending when the button is shown again.
        insert.setVisibility(View.GONE);
        insert.setVisibility(View.VISIBLE);
        // 500 ms of main-looper time lets any running animation finish before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, insert.getVisibility());
        // A tolerance of zero means the alpha must be exactly 1, not merely close to it.
        assertEquals(1f, insert.getAlpha(), 0f);
    }
}
