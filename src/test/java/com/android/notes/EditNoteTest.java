package com.android.notes;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.notes.noteseditor.EditorActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {

    @Before
    public void setUp() {
        NotesHomeTest.freshDatabase();
    }

    @Test
    public void homeChecklistEntryOpensThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNote.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", 0L);
        bundle.putInt("launch", 1);
        intent.putExtras(bundle);
        intent.setAction(EditorActions.actionAdd);
        intent.putExtra("come_from", "com.notes.home");
        EditNote activity = Robolectric.buildActivity(EditNote.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.line_edit_text));
    }
}
