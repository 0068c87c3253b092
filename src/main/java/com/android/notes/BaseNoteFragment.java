package com.android.notes;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.notes.home.HomeFragment;

/**
 * The editor that a split home shows beside its list (the tablet editor extends it). The home
 * hands it the list's changes and asks it before a note is left while AI content is open.
 */
public abstract class BaseNoteFragment extends Fragment {

    /** The editor's state as the home's actions change it. */
    public interface StateController {
        void updateState(boolean editing, int state, boolean animate);
    }

    public abstract EditText getEditText();

    public abstract StateController getStateController();

    /** Whether an AI creation is still being written into the note. */
    public abstract boolean isAiCreationGenerating();

    public abstract void showAiGeneratingDialog(DialogInterface.OnClickListener confirm, int type);

    public abstract void showAiGeneratingConfirmDialog(DialogInterface.OnClickListener confirm);

    public abstract void showAiGeneratingFunctionDialog(DialogInterface.OnClickListener confirm, int type, boolean cancelable);

    public abstract void showAiCreationDialog(DialogInterface.OnClickListener confirm, boolean cancelable);

    public abstract void showAiExitDialog(DialogInterface.OnClickListener confirm);

    public abstract void onEditModeChanged(Boolean editMode);

    public abstract void updateSelection(HomeFragment.SelectionState selectionState);

    public abstract void onNotesMoved(long[] noteIds, long toFolderId, String toFolderName);

    public abstract void handleSyncFinished();

    /** Whether the note shown changed elsewhere and must be read again. */
    public abstract boolean needReloadNote();

    public abstract void onHomeEditCompleted();
}
