package com.android.notes;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.notes.home.HomeFragment;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;

/**
 * The editor that a split home shows beside its list (the tablet editor extends it). The home
 * hands it the list's changes and asks it before a note is left while AI content is open.
 */
public abstract class BaseNoteFragment extends Fragment {

    /** Where the last press or drag began in the editor; its touch, drag and long-press listeners share it. */
    public static float sDownX;
    public static float sDownY;

    protected Context mContext;
    protected View rootView;
    protected LinedEditText mLinedEditText;
    protected TitleEditText mTitleEditText;
    protected CustomScrollView mScrollView;
    /** The note's loader and saver, the phone editor's. */
    protected NotesSaveLoadHelper mSLHelper;
    protected Handler mHandler;
    /** "add", "view" or "edit", as {@link EditorActions} names them. */
    protected String mState;
    protected long mNoteId;
    protected Uri noteUri;
    /** The editor that has the focus and where its cursor stands. */
    protected TextEditState mFocusViewData;

    /** The focused editor and its cursor. */
    public static class TextEditState {
        private LinedEditText focusView;
        private int cursorPosition;

        public LinedEditText getFocusView() {
            return focusView;
        }

        public void setFocusView(LinedEditText view) {
            focusView = view;
        }

        public void setCursorPosition(int position) {
            cursorPosition = position;
        }
    }

    /** An edit that waits until the editor can take it. */
    public static class PendingEditState {
    }

    /** The editor's handler, on the looper that it is given. */
    public static class NoteHandler extends Handler {
        public NoteHandler(Looper looper) {
            super(looper);
        }
    }

    public static void hideViews(View[] views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /** Makes the note's loader. */
    protected void initDataSource() {
        mSLHelper = NotesSaveLoadHelper.createHelper();
        mSLHelper.setState(mState);
    }

    /** Starts a blank note. */
    protected void startNewNote() {
        mState = EditorActions.actionAdd;
        mSLHelper.setState(mState);
        mSLHelper.initNewNote();
    }

    /** Reads the note that the intent's data names from the store; without one, starts a blank note. */
    protected void loadNote(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            startNewNote();
            return;
        }
        mNoteId = ContentUris.parseId(uri);
        mSLHelper.setState(mState);
        mSLHelper.loadNote("", "dirty<2", "", (int) mNoteId);
        noteUri = mSLHelper.getNoteInfo().getUri();
    }

    /** Writes the editor's title and text into the note and saves it through the loader. */
    protected void saveNote() {
        if (mLinedEditText == null) {
            return;
        }
        Editable content = Editable.Factory.getInstance().newEditable(mLinedEditText.getEditableText());
        NoteInfo noteInfo = mSLHelper.getNoteInfo();
        noteInfo.setContent(content.toString());
        if (mTitleEditText != null) {
            noteInfo.setTag(mTitleEditText.getText().toString());
        }
        noteInfo.setUri(noteUri);
        mSLHelper.setState(mState);
        mSLHelper.doSave2(false);
        noteUri = noteInfo.getUri();
    }

    /** Saves the note before another one takes its place, then runs {@code next}. */
    public void saveBeforeSwitchNote(Runnable next) {
        saveNote();
        if (next != null) {
            next.run();
        }
    }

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
