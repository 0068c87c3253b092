/*
 * Hosts up to two editing fragments, one for notes and one for widgets, and drives a shared title
 * bar from their state. refreshTitleButtons and refreshEditState choose between a simple layout,
 * which hides the right icon and buttons 1 and 2, and a stamp-button layout. The save and action
 * buttons change only while the note fragment reports an "add" or "edit" type. reloadNoteData
 * loads note data through loadCallback, which applies the loaded title to each present fragment on
 * the UI thread and stores the note as currentNote. Subclasses supply refreshContent and
 * pushNoteInfoForce, and titleView must be set before any title-bar method runs, because none of
 * them checks it for null.
 */
package com.android.notes;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.synergy.abstraction.ISynergyActivity;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.widget.NotesEditTitleView;
import com.android.notes.widget.common.list.HandwrittenPageEventListener;
import com.android.notes.notestask.NoteTaskUtils;

import java.lang.reflect.Method;

import com.android.notes.query.NoteData;

import editguard.EditGuard;

public abstract class BaseEditActivity extends FragmentActivity implements ISynergyActivity, NoteEditHost {
    protected NotesEditTitleView titleView;
    protected int editMode;
    public boolean isInitialized = false;

    /**
     * The default -1 matches none of the special ids in getTaskKey, so it yields the default task
     * key.
     */
    public long noteId = -1L;
    public String listFilter = "0";
    public boolean isSynergyNote = false;
    protected boolean isSimpleMode = false;
    public boolean isReadOnly = false;
    public boolean isFirstLaunch = true;
    protected NoteData currentNote;
    protected String noteKey;
    protected String sourceTag;
    protected String taskKey;
    protected boolean loaded;
    /**
     * Volatile so that a value written by notifyWaitingFlag or notifyWaitingFlagAndPush on one
     * thread is seen by readers on another.
     */
    protected volatile boolean waitingFlag;
    protected EditNoteFragment editNoteFragment;
    protected EditWidgetFragment editWidgetFragment;
    /**
     * reloadNoteData passes this to NotesUtils.loadNoteData once for each present fragment, so it
     * can fire twice per reload.
     */
    protected ThreadUtils.SuccessCallback loadCallback = new ThreadUtils.SuccessCallback() {
        @Override
        public void onSuccess(Object note) {
            onLoaded((NoteData) note);
        }

        public void onLoaded(final NoteData note) {
            // Checked before posting, so a load that finishes while the activity is closing never
            // reaches the fragments.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result is ignored, so currentNote keeps the previous note.
                    if (note == null) {
                        return;
                    }
                    // Each field is read once into a local, so the null check and the call use the
                    // same reference.
                    final EditNoteFragment noteFragment = editNoteFragment;
                    if (noteFragment != null) {
                        noteFragment.applyTitle(note);
                    }

                    final EditWidgetFragment widgetFragment = editWidgetFragment;
                    if (widgetFragment != null) {
                        widgetFragment.applyTitle(note);
                    }
                    // Assigned only after both titles are applied, so getCurrentNote returns the
                    // new note only once this Runnable has run on the UI thread.
                    currentNote = note;
                }
            });
        }
    };
    protected HandwrittenPageEventListener synergyTask = new HandwrittenPageEventListener();

    /**
     * The setter is looked up on the decor view by reflection. Any failure, such as the method
     * being absent, is caught and logged, so callers never see an exception.
     */
    protected void disableAutoFill() {
        LogUtils2.debug("BaseEditActivity", "<disableAutoFill>");
        View decorView = getWindow().getDecorView();
        try {
            Method setImportantForAutofillMethod = decorView.getClass().getMethod("setImportantForAutofill", int.class);
            setImportantForAutofillMethod.setAccessible(true);
            setImportantForAutofillMethod.invoke(decorView, 0x8);
        } catch (Exception e) {
            LogUtils2.error("BaseEditActivity", "disableAutoFill e:" + e.getClass().toString() + "; ", e);
        }
    }

    public NoteData getCurrentNote() {
        return this.currentNote;
    }

    public abstract void refreshContent();

    private void setupTitleButtons() {
        titleView.setRightIconVisiable(View.GONE);
        titleView.setButtonVisibility(1, View.GONE);
        titleView.setButtonVisibility(2, View.GONE);
    }

    protected boolean isEditing() {
        // Only the note fragment's type counts; a widget fragment on its own never makes the
        // screen count as editing.
        return (editNoteFragment != null && ("add".equals(editNoteFragment.getNoteType()) || "edit".equals(editNoteFragment.getNoteType())));

    }

    /**
     * Prefers the note fragment over the widget fragment and returns without touching the icons
     * when neither exists. The result is stored both in the global NotesUtils state flag and in
     * the title view.
     */
    public void updateIconColor() {
        EditWidgetFragment fragment;
        if (editNoteFragment != null) {
            fragment = editNoteFragment;
        } else {
            if (editWidgetFragment == null) {
                return;
            }
            fragment = editWidgetFragment;
        }
        boolean isUseWhiteIcon = SkinUtils.isSpecialSkinForEditor(fragment.getEditorHelper());
        NotesUtils.setStateFlag(isUseWhiteIcon);
        titleView.setIsUseWhiteIcon(isUseWhiteIcon);
    }

    /**
     * Shows the right icon as the stamp button while keeping buttons 1 and 2 hidden;
     * updateIconColor runs first so the stamp icon matches the current skin.
     */
    public void setupTitleButtonsAndRefresh() {
        updateIconColor();
        titleView.setRightIconVisiable(View.VISIBLE);
        titleView.setRightButtonIcon(NotesUtils.getStampIconRes(editNoteFragment));
        // Clicks go through onRightButtonClicked, which checks editNoteFragment when the click
        // happens rather than when the listener is set.
        titleView.setRightButtonClickListener(this::onRightButtonClicked);
        titleView.setButtonVisibility(1, View.GONE);
        titleView.setButtonVisibility(2, View.GONE);
    }

    private void onRightButtonClicked(View v) {
        if (editNoteFragment != null) {
            editNoteFragment.onStampClick();
        }
    }

    public void refreshTitleButtons() {
        if (isSimpleMode) {
            updateIconColor();
            setupTitleButtons();
        } else {
            setupTitleButtonsAndRefresh();
        }
    }

    public void setSynergyTask(HandwrittenPageEventListener task) {
        synergyTask = task;
    }

    /**
     * updateIconColor always runs first. While editing, the subclass refreshes its content;
     * otherwise the stamp layout is rebuilt.
     */
    public void refreshEditState() {
        updateIconColor();
        if (isEditing()) {
            refreshContent();
        } else {
            setupTitleButtonsAndRefresh();
        }
    }

    @Override
    public void refreshActionButtons() {
        // Outside editing, the enabled state of the right button and button 1 is left as it was.
        // Inside editing, both follow the EditGuard singleton.
        if (isEditing()) {
            if (EditGuard.getInstance().isRightButtonEnabled()) {
                titleView.setRightButtonEnable(true);
            } else {
                titleView.setRightButtonEnable(false);
            }
            if (EditGuard.getInstance().isFirstActionEnabled()) {
                titleView.setButtonEnable(1, true);
            } else {
                titleView.setButtonEnable(1, false);
            }
        }
    }

    @Override
    public long getNoteId() {
        return noteId;
    }

    @Override
    public void enableTitleSaveButton() {
        LogUtils2.debug("BaseEditActivity", "==enableTitleSaveButton==");
        // isEditing guarantees editNoteFragment is non-null before getEditorHelper is called. The
        // background is chosen by skin, and disableTitleSaveButton uses the same pair, so only the
        // enabled state differs.
        if (isEditing()) {
            titleView.setButtonEnable(2, true);
            if (SkinUtils.isSpecialSkinForEditor(editNoteFragment.getEditorHelper())) {
                titleView.setButtonBackgroundResource(2, 2131232882);
            } else {
                titleView.setButtonBackgroundResource(2, 2131232881);
            }
        }
    }

    @Override
    public void notifyWaitingFlag(boolean waitingFlag) {
        LogUtils2.debug("BaseEditActivity", "Synergy_Notes <notifyWaitingFlag> " + waitingFlag);
        this.waitingFlag = waitingFlag;
    }

    @Override
    public void notifyWaitingFlagAndPush(boolean waitingFlag) {
        // The flag is stored before the check. Only a change to false triggers the forced push;
        // true is just recorded.
        this.waitingFlag = waitingFlag;
        LogUtils2.debug("BaseEditActivity", "Synergy_Notes <notifyWaitingFlag> " + waitingFlag);
        if (!this.waitingFlag) {
            pushNoteInfoForce();
        }
    }

    @Override
    public abstract void pushNoteInfoForce();

    @Override
    public void disableTitleSaveButton() {
        LogUtils2.debug("BaseEditActivity", "==disableTitleSaveButton==");
        if (isEditing()) {
            titleView.setButtonEnable(2, false);
            if (SkinUtils.isSpecialSkinForEditor(editNoteFragment.getEditorHelper())) {
                titleView.setButtonBackgroundResource(2, 2131232882);
            } else {
                titleView.setButtonBackgroundResource(2, 2131232881);
            }
        }
    }

    @Override
    public void reloadNoteData() {
        // When both fragments exist, both loads report to the same callback, so whichever finishes
        // last sets currentNote.
        if (editNoteFragment != null) {
            NotesUtils.loadNoteData(editNoteFragment, loadCallback);
        }
        if (editWidgetFragment != null) {
            NotesUtils.loadNoteData(editWidgetFragment, loadCallback);
        }
    }

    @Override
    public String getTaskKey() {
        // Worked cases: id 42 with the synergy flag gives prefix + "42", and without it the
        // default. Id 0 gives the entry key on a special entry, prefix + "0" if synergy, otherwise
        // the default. Id -100 gives the synergy key only with the flag. Id -110 always gives the
        // reserved key, and -2 asks getTaskKeyForId.
        String key = NoteTaskUtils.getDefaultTaskKey();
        if (noteId > 0 && isSynergyNote) {
            key = NoteTaskUtils.getNoteTaskKeyPrefix() + noteId;
        } else if (noteId == 0) {
            if (NotesUtils.isSpecialEntry(this)) {
                key = NoteTaskUtils.ENTRY_TASK_KEY;
            } else if (isSynergyNote) {
                key = NoteTaskUtils.getNoteTaskKeyPrefix() + noteId;
            } else {
                key = NoteTaskUtils.getDefaultTaskKey();
            }
        } else if (noteId == -100 && isSynergyNote) {
            key = NoteTaskUtils.SYNERGY_TASK_KEY;
        } else if (noteId == -110) {
            key = NoteTaskUtils.RESERVED_TASK_KEY;
        } else if (noteId == -2) {
            key = NoteTaskUtils.getTaskKeyForId(noteId);
        }
        return key;
    }

    @Override
    public boolean isCurrentFragmentShowing(AiCreationOwner fragment) {
        // Identity comparison, so only the exact fragment instances held by this activity match.
        boolean isFragmentShowing = (fragment == editNoteFragment || fragment == editWidgetFragment);
        LogUtils2.debug("BaseEditActivity", "isCurrentFragmentShowing isFragmentShowing:" + isFragmentShowing);

        return isFragmentShowing;
    }

    public String getNoteKey() {
        return noteKey;
    }

    public int getEditMode() {
        return this.editMode;
    }

    public HandwrittenPageEventListener getSynergyTask() {
        return synergyTask;
    }
}
