package com.android.notes;

/**
 * The activity that hosts a note's editor fragment: the fragments reach its title buttons, the
 * note id and task key, and ask it to reload the note through this.
 */
public interface NoteEditHost {

    void refreshActionButtons();

    long getNoteId();

    void enableTitleSaveButton();

    void disableTitleSaveButton();

    void reloadNoteData();

    String getTaskKey();

    boolean isCurrentFragmentShowing(AiCreationOwner fragment);
}
