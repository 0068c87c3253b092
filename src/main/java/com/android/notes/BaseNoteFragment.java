package com.android.notes;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ReplacementSpan;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.notes.command.table.TableTextChange;
import com.android.notes.home.HomeFragment;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.table.TableLayout;
import com.android.notes.table.item.TableCell;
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

    /** The open table's changes reach the note: a changed or cleared table marks the note changed. */
    public class TableCallback implements TableLayout.TableChangeListener {
        @Override
        public void onTableTextChanged(TableTextChange editRecord) {
            markTableChanged();
        }

        @Override
        public void onFocusItemChanged(TableCell item) {
        }

        @Override
        public void onCleared() {
            markTableChanged();
        }

        @Override
        public void onAvailableWordsChanged(int words) {
        }

        private void markTableChanged() {
            if (mSLHelper != null && mSLHelper.getNoteInfo() != null) {
                mSLHelper.getNoteInfo().setModified(true);
            }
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

    /** How far a panel stands above the editor's floating toolbar. */
    public static int getPanelOffset() {
        return NotesApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.notes_edit_float_toolbar_content_height);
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

    /** Reads the note that the intent's data names from the store into the editor; without one, starts a blank note. */
    protected void loadNote(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            startNewNote();
            return;
        }
        mNoteId = ContentUris.parseId(uri);
        mSLHelper.setState(mState);
        mSLHelper.loadNote("", "dirty<2", "", (int) mNoteId);
        NoteInfo noteInfo = mSLHelper.getNoteInfo();
        noteUri = noteInfo.getUri();
        if (mLinedEditText != null) {
            mLinedEditText.setText(noteInfo.getContent());
        }
        if (mTitleEditText != null) {
            mTitleEditText.setText(noteInfo.getTag());
        }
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

    /** Opens the drawing layer over the note; the tablet editor holds the layer. */
    public void addTuya(boolean enable) {
    }

    /** Opens the drawing at {@code path} on the drawing layer. */
    public void editTuya(String path, boolean realPlay) {
    }

    /** Closes the drawing layer, saving the note first when asked, then runs {@code performNext}. */
    public boolean exitTuya(boolean needSave, Runnable performNext) {
        if (needSave) {
            saveNote();
        }
        if (performNext != null) {
            performNext.run();
        }
        return true;
    }

    /** Editing stopped: the content gives up the focus, and with it the keyboard. */
    protected void onStopEditing() {
        if (mLinedEditText != null) {
            mLinedEditText.clearFocus();
        }
    }

    /** The reminders of these notes changed elsewhere; an editor that shows one of them follows. */
    public void onReminderUpdated(long[] noteIds, long alertTime, String remindStr) {
    }

    /** The system theme's colours changed; an editor tints its accents with them. */
    public void applyThemeColor(int[] colorArr) {
    }

    /** The editor's state as the home's actions change it. */
    public interface StateController {
        void updateState(boolean editing, int state, boolean animate);
    }

    public EditText getEditText() {
        return mLinedEditText;
    }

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

    // The editor's hooks, which the tablet editor overrides.

    protected abstract void setIntercept(boolean intercept);

    protected abstract void updateTextSizes();

    public abstract View getContentView();

    public abstract void setTitleAreaEnable(boolean enable);

    protected abstract void hideEditTools();

    public abstract void onFinishEditing();

    protected abstract void setParaEditMode(boolean paraEditMode);

    protected abstract void resetTitleView();

    public abstract void resetBackButton();

    protected abstract void notifyActivity();

    public abstract void dismissAllPopups(int type);

    public abstract boolean isViewMode();

    protected abstract boolean isFloatingMode();

    public abstract ViewGroup getEditContainer();

    protected abstract void dismissDropdownPopup();

    public abstract ViewGroup getCreateItemLayout();

    protected abstract void dismissPendingDialogs();

    protected abstract void hideOverlayLayout();

    protected abstract void onTuyaBtnClick(View view);

    protected abstract void showTitleMode();

    protected abstract void handleExternalShare();

    public abstract void dismissPopupIfShowing();

    public abstract int getKeyboardOffset(boolean isShown);

    protected abstract void openPicture(String path, MotionEvent event);

    public abstract ViewGroup getRootLayout();

    protected abstract void applyHorizontalMargin(int marginDp);

    protected abstract void updateTitleVisibility(boolean show);

    public abstract boolean isSyncing();

    public abstract void refreshView();

    protected abstract void setBackgroundAlpha(int alpha);

    protected abstract void enableAllButtons();

    protected abstract void inflateButtonStub();

    protected abstract void showSecondaryDialog();

    public abstract void updateToolbarState(SparseArray styleState);

    protected abstract void showConfirmDialog();

    protected abstract void adjustBottomSpacing();

    protected abstract void showNetDisconnectDialog();

    protected abstract boolean isToolbarHidden();

    protected abstract void onSkinChanged(int newSkinType, int i11);

    public abstract void setEditViewsEnabled(boolean enable, boolean isNormalMode);

    public abstract void quitTuya();

    public abstract void setEditStyleEnhanced(boolean showIme, boolean focus, boolean showCursor, boolean fromUser);

    public abstract void onClickTableSpan(ReplacementSpan replacementSpan);

    public abstract void onTuyaSwitchProgress(float progress);

    protected abstract void adjustDialogWindow(Dialog dialog, boolean fullParent);

    protected abstract boolean saveAndFinishEdit();

    public abstract CustomScrollView getScrollView();

    protected abstract void onNoteSaved();

    public abstract void exitFullScreen();

    protected abstract void onBottomNavChanged(boolean vBottomNavChange);

    protected abstract void initFontStylePanel();

    protected abstract void updateLayoutVisibility();

    protected abstract void refreshStyleButtons();

    public abstract void refreshDialogState();

    public abstract void scrollToEndRtl();

    protected abstract void initSkinButtons();

    protected abstract void updateAlarmMode(boolean save);

    public abstract void setToolbarVisible(boolean enabled);

    protected abstract void showTuYaHint();

    protected abstract void initDividerButtons();

    protected abstract void initVoiceViews();

    public abstract void invalidateContent();

    public abstract void saveAndExit();

    protected abstract void updateKeyboardState();

    protected abstract void applyVoiceCreate();

    public abstract TitleEditText getTitleEditText();

    protected abstract void initSymbolButtons();

    public abstract ViewGroup getBottomFunctionLayout();

    public abstract void onNoteInfoUpdated(NoteInfo info);

    protected abstract void setImmersiveMode(boolean isImmersive);

    protected abstract boolean isActivityReady();

    public abstract void fadeOutLineBackgrounds();
}
