package com.android.notes;

import android.view.View;
import android.widget.AdapterView;

import com.android.notes.data.NoteData;
import com.android.notes.utils.DensityUtils;

/**
 * Item clicks of the due-reminder list (AlarmActivity): the tapped note's reminder is turned off
 * and the note opens in the editor. An encrypted note goes through the secret lock first; the
 * activity opens it when the lock returns RESULT_OK (request 100).
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    private static final int REQUEST_FOR_OPEN_NOTES = 100;

    private final AlarmActivity alarmActivity;

    public ItemClickListener(AlarmActivity activity) {
        this.alarmActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= alarmActivity.alarmNotes.size()) {
            return;
        }
        NoteData note = (NoteData) alarmActivity.alarmNotes.get(position);
        alarmActivity.selectedPosition = position;
        alarmActivity.selectedIndex = position;
        alarmActivity.selectedId = note.getId();
        alarmActivity.noteColor = note.getColor();
        alarmActivity.isSelectedNoteEncrypted = note.isEncrypted();
        if (alarmActivity.isSelectedNoteEncrypted) {
            alarmActivity.launchSettings(REQUEST_FOR_OPEN_NOTES);
            return;
        }
        DensityUtils.isEditing = false;
        alarmActivity.setAlarmState(note, 0);
        alarmActivity.startEditNote();
    }
}
