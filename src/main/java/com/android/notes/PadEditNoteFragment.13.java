package com.android.notes;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.export.ExportShareManager;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.templet.TempletScrollHelper;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.MarkNotesHelper;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.NotesImageView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dividerline.VDivider;
import com.vivo.penengine.R;

import dialogbuilder.NotesDialogBuilder;

import imageshare.ImageShareManager;
import java.util.function.BiConsumer;

import noteedit.EditorToolHelper;
import noteedit.NoteContentUtils;
import noteedit.SyncState;

import noteevents.TextEvent;

import synergystate.SynergyStateMachine;
import synergystates.IdleState;

import textstyle.TextStyleObserver;

/**
 * Tablet edit screen for a note. It drives the title bar, format toolbar, dialogs, sharing and the
 * focus and selection state that synergy reads.
 */
public class PadEditNoteFragment extends EditNoteBaseFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.OnTimeSelectedListener, TextStyleObserver.Listener {
    private FrameLayout frameContainer;
    private PadNotesEditTitleView titleView;
    private ImageView backgroundImage;
    private Activity activity;
    private View contentView;
    private ImageView closeImageView;
    private Dialog alarmDialog;
    private Dialog deleteDialog;
    private Dialog confirmDialog;
    private ViewGroup highlightContainer;
    private NotesImageView attachImageView;
    private RelativeLayout rootLayout;
    private AIPadRootView aiRootView;
    private CustomRelativeLayout mCenterPanel;
    private CustomRelativeLayout bottomContainer;
    private CustomRelativeLayout dividerPanel;
    private CustomRelativeLayout fontStylePanel;
    private View.OnTouchListener editTouchListener;
    TextView.OnEditorActionListener editorActionListener;
    private boolean isDarkTheme;
    private ImageView deleteButton;
    private StyleButton boldButton;
    private StyleButton headingTwoButton;
    private StyleButton mUnderlineStyleButton;
    private StyleButton listButton;
    private StyleButton checklistButton;
    private StyleButton boldButton2;
    private StyleButton styleButton;
    private StyleButton headerTypeButton;
    private float alphaValue = 0.0f;
    private DialogInterface.OnClickListener dialogClickListener;
    private SeekBar fontSizeSeekBar;
    private boolean alignmentAllowed = true;
    private VDivider dividerLine;
    private LinearLayout extraPanel;
    private BottomToolbar bottomToolbar;
    protected RelativeLayout bottomLayout;
    private ViewStub contentStub;
    private ViewStub blurStub;
    private View bottomSpacer;
    private final MarkNotesHelper.Callback mShareCallback;

    public View findVisibleLayout() {
        // Panels are checked in a fixed order and the first visible one wins. The caller hides
        // only that one, so at most one panel closes per focus gain.
        if (fontStylePanel != null && fontStylePanel.getVisibility() == View.VISIBLE) {
            return fontStylePanel;
        }

        if (mCenterPanel != null && mCenterPanel.getVisibility() == View.VISIBLE) {
            return mCenterPanel;
        }

        if (bottomContainer != null && bottomContainer.getVisibility() == View.VISIBLE) {
            return bottomContainer;
        }

        if (dividerPanel != null && dividerPanel.getVisibility() == View.VISIBLE) {
            return dividerPanel;
        }

        return null;
    }

    @Override
    protected void updateTitleVisibility(boolean show) {
        // Nothing happens until title view, session and both edit fields exist.
        if (titleView != null && noteSession != null && mContentEdit != null && mTitleEdit != null) {
            boolean emptyNote = NoteContentUtils.checkContent(noteSession.getNote(), mContentEdit, mTitleEdit);
            // finishState moves between 1 and 2 only here. It drops from 2 to 1 when checkContent
            // turns false and rises from 1 to 2 when show is still true. Each move calls
            // updateFinishState once.
            if (finishState == 2 && !emptyNote) {
                finishState = 1;
                updateFinishState(false);
            }

            // A request to show is cancelled whenever checkContent reports false.
            show = show && emptyNote;
            if (show && finishState == 1) {
                finishState = 2;
                updateFinishState(true);
            }

            titleView.updateFinishTextColor(ListenerUtils.isNoteEmpty(noteSession), show);
        }
    }

    @Override
    public boolean isSyncing() {
        SyncState currentState = syncState;
        return currentState != null && currentState.isSyncing();
    }

    @Override
    public void editTuya(String text, boolean realPlay) {
        NoteLogger.debug("PadEditNoteFragment", "editTuya");
        if (tuyaHelper != null) {
            tuyaHelper.attach(activity);
            // The hint is shown again each time the handwriting popup is dismissed. The listener
            // is set before super.editTuya runs.
            tuyaHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showTuYaHint();
                }
            });
        }

        super.editTuya(text, realPlay);
    }

    /**
     * Focusable-in-touch-mode is cleared too, otherwise a tap would give the field focus again.
     */
    public void disableEditFocus() {
        if (mContentEdit != null) {
            mContentEdit.clearFocus();
            mContentEdit.setFocusable(false);
            mContentEdit.setFocusableInTouchMode(false);
        }

        if (mTitleEdit != null) {
            mTitleEdit.clearFocus();
            mTitleEdit.setFocusable(false);
            mTitleEdit.setFocusableInTouchMode(false);
        }
    }

    public void onMarkNotesClick() {
        NoteLogger.debug("PadEditNoteFragment", "mark notes btn click");
        NotesUtils.startMarkNotes(this, mShareCallback);
        FeatureUnlockUtils.reportEvent("013|019|01|040", true, "module_name", "1");
        FeatureUnlockUtils.reportEvent("015|000|01|040", true, "module_name", "2");
    }

    @Override
    public void refreshView() {
        reloadNote();
        invalidateContent();
    }

    @Override
    protected void setBackgroundAlpha(int alpha) {
        if (backgroundImage == null) {
            return;
        }
        Drawable background = backgroundImage.getBackground();
        // Only BitmapDrawable layers take the alpha. Other layers, and a background that is not a
        // LayerDrawable, are left unchanged.
        if (background != null && background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            int layerCount = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < layerCount; i++) {
                if (layerDrawable.getDrawable(i) instanceof BitmapDrawable) {
                    ((BitmapDrawable) layerDrawable.getDrawable(i)).setAlpha(alpha);
                }
            }
        }
    }

    @Override
    public void onNoteTextReceived(TextEvent event) {
        if (event != null) {
            String message = event.getText();
            showTextWarning(message);
        }
    }

    public void onAddNoteClick() {
        // The recorder is stopped and the exiting flag set even when there is no save callback and
        // the method returns early.
        if (recorder != null) {
            recorder.stop();
        }
        setExiting(true);
        if (saveCallback == null) {
            return;
        }

        boolean emptyNote;
        // A title with any non-whitespace text makes the note non-empty, without checking the
        // content. Otherwise a missing or whitespace-only content field counts as empty.
        if (mTitleEdit != null && !TextUtils.isEmpty(NoteContentUtils.getPlainText(mTitleEdit).trim())) {
            emptyNote = false;
        } else {
            emptyNote = mContentEdit == null || TextUtils.isEmpty(NoteContentUtils.getPlainText(mContentEdit).trim());
        }

        // The first argument is true only when openMode is "add".
        saveAndReport("add".equals(openMode), "4", emptyNote);
        exitEdit();
    }

    @Override
    protected void enableAllButtons() {
        NoteLogger.debug("PadEditNoteFragment", "==enableAllButton==");
        // With more than one child the title is always shown. In edit or add state it is hidden
        // only when both editor and title are empty. If there is no editor, the title visibility
        // is not updated.
        if (editContainer.getChildCount() > 1) {
            updateTitleVisibility(true);
        } else if ("edit".equals(state) || "add".equals(state)) {
            if (editorHolder != null && editorHolder.getEditor() != null) {
                if (editorHolder.getEditor().getText().length() <= 0 && mTitleEdit.getText().length() <= 0) {
                    updateTitleVisibility(false);
                } else {
                    updateTitleVisibility(true);
                }
            }
        } else {
            updateTitleVisibility(true);
        }
        undoButton.setEnabled(true);
        redoButton.setEnabled(true);
        closeImageView.setEnabled(true);
        rootLayout.setEnabled(true);
        titleBarLayout.setClickable(true);
    }

    @Override
    protected void inflateButtonStub() {
        if (listenLayout == null) {
            return;
        }

        // The stub is inflated only while listenButton is null, because a ViewStub cannot be
        // inflated a second time. The stub is looked up lazily on the first call.
        if (listenButton == null) {
            if (blurStub != null) {
                blurStub.inflate();
                listenButton = (VButton) listenLayout.findViewById(R.id.listen);
            } else {
                blurStub = listenLayout.findViewById(R.id.listen_blur_layout);
                blurStub.inflate();
                listenButton = (VButton) listenLayout.findViewById(R.id.listen);
            }
        }
    }

    @Override
    protected void showSecondaryDialog() {
        // A dialog that is already showing is not rebuilt. The previous instance is passed in, and
        // show is skipped while the activity is finishing.
        if (alarmDialog != null && alarmDialog.isShowing()) {
            return;
        }
        alarmDialog = DialogUtils.getInstance().createSecondaryDialog(activity, alarmDialog, dialogClickListener);
        if (alarmDialog != null && !activity.isFinishing()) {
            alarmDialog.show();
        }
    }

    public void setupEditListeners() {
        View editView = inflateEditView("");

        mTitleEdit.setOnTouchListener(editTouchListener);
        mTitleEdit.setOnEditorActionListener(editorActionListener);
        mTitleEdit.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so default text selection does not start
                // while in "view" state.
                return "view".equals(state);
            }
        });
        addEditorView(editView, -1);
        mTitleEdit.setOnFocusChangeListener(this::onEditFocusChange);
        // setHandwritingBoundsOffsets exists from API 34. Zero offsets keep stylus handwriting to
        // each field's own bounds.
        if (Build.VERSION.SDK_INT >= 34) {
            mTitleEdit.setHandwritingBoundsOffsets(0.0F, 0.0F, 0.0F, 0.0F);
            mContentEdit.setHandwritingBoundsOffsets(0.0F, 0.0F, 0.0F, 0.0F);
        }

        mTitleEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                releasePendingRequest();
            }
        });
        ViewCompat.setAccessibilityDelegate(mTitleEdit, new AccessibilityDelegateCompat() {
            @Override
            public boolean performAccessibilityAction(View host,
                                                      int action, Bundle args) {
                // With TalkBack on, any accessibility action makes the title focusable again, for
                // example after disableEditFocus. The cursor is placed at the end of the text.
                if (AccessibilityUtils.talkBackEnabled) {
                    mTitleEdit.setFocusable(true);
                    mTitleEdit.setFocusableInTouchMode(true);
                    mTitleEdit.setSelection(mTitleEdit.getText().length());
                    mTitleEdit.setCursorVisible(true);
                    mTitleEdit.requestFocus();
                }
                return super.performAccessibilityAction(host, action, args);

            }
        });
        EditorToolHelper.init(activity, scrollView, mContentEdit, contentView, null, (BiConsumer<Integer, Integer>) (itemId, styleId) -> onToolItemClick(itemId, styleId),
                (IActionCustomer<Integer, Boolean>) (styleId, execAfterUI) -> onToolAction(styleId, execAfterUI));
        mContentEdit.setBottomFunLayoutList(bottomFunLayoutList);
    }

    void onEditFocusChange(View v, final boolean hasFocus) {
        if (hasFocus) {
            // Focus on either field closes whichever bottom panel is open.
            View visibleLayout = findVisibleLayout();
            if (visibleLayout != null) {
                visibleLayout.setVisibility(View.GONE);
            }
            showEditorHistory();
        }

        NoteLogger.debug("PadEditNoteFragment", "Synergy_Notes onFocusChange v:" + v + " hasFocus:" + hasFocus);
        releasePendingRequest();
        boolean synergyCompleted = SynergyStateMachine.getInstance().getCurrentState() instanceof IdleState && !SynergyStateMachine.getInstance().isStopped();
        if (!synergyCompleted) {
            setToolbarExpanded(false);
        }
        setToolbarExpanded(false);

        // Deferred with post, so the selection is read after the current focus event has been
        // handled.
        v.post(new Runnable() {
            @Override
            public void run() {
                // Focused field: -1 none, 0 content, 1 title
                int focusedField = -1;
                int selStart = 0;
                int selEnd = 0;
                if (v == mContentEdit) {
                    if (hasFocus) {
                        mContentEdit.setFocusable(true);
                        selStart = mContentEdit.getSelectionStart();
                        selEnd = mContentEdit.getSelectionEnd();
                        // A negative index means there is no selection. It is reset to 0 so the
                        // note and synergy always receive indices of 0 or more.
                        if (selStart < 0 || selEnd < 0) {
                            mContentEdit.setSelection(0);
                            mContentEdit.requestFocus();
                            selStart = 0;
                            selEnd = 0;
                        }
                        if (mContentEdit != null && !isReadOnly() && !isHandwritingMode()) {
                            mContentEdit.setCursorVisible(true);
                        }
                        TempletScrollHelper.scrollToCursor(mContentEdit, scrollView);
                        focusedField = 0;
                    } else {
                        mContentEdit.onFocusLost();
                    }
                    NoteLogger.debug("PadEditNoteFragment", "<onFocusChange> selectionEnd: " + selEnd + ", state: " + state);

                } else if (v == mTitleEdit) {
                    if (hasFocus) {
                        // While the title has focus, attach and highlight are disabled and dimmed
                        // to 0.3, and alignment is not allowed.
                        attachImageView.setEnabled(false);
                        attachImageView.setAlpha(0.3f);
                        highlightContainer.setEnabled(false);
                        highlightContainer.setAlpha(0.3f);
                        alignmentAllowed = false;
                        focusedField = 1;
                        selStart = mTitleEdit.getSelectionStart();
                        selEnd = mTitleEdit.getSelectionEnd();
                        if (selStart < 0 || selEnd < 0) {
                            mTitleEdit.setSelection(0);
                            selStart = 0;
                            selEnd = 0;
                        }
                    } else {
                        // On title blur, attach stays disabled in read-only or tuya mode.
                        // Highlight and alignment are always restored.
                        if (!(isReadOnly() || isTuyaMode())) {
                            attachImageView.setEnabled(true);
                            attachImageView.setAlpha(1f);
                        }
                        highlightContainer.setEnabled(true);
                        highlightContainer.setAlpha(1f);
                        alignmentAllowed = true;
                    }
                    NoteLogger.debug("PadEditNoteFragment", "<onFocusChange> mTitleEdit selectionEnd: " + selEnd + ", state: " + state);
                }
                // The note keeps focus type and selection only when a session and note exist.
                // Synergy is updated either way.
                if (noteSession != null && noteSession.getNote() != null) {
                    noteSession.getNote().setFocusType(focusedField);
                    noteSession.getNote().setSelectionStart(selStart);
                    noteSession.getNote().setSelectionEnd(selEnd);
                }
                NoteSynergyHelper.getInstance().updateSelection(focusedField, selStart, selEnd);
            }
        });
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    @Override
    public void updateToolbarState(final SparseArray styleState) {
        updateFormatButtons(styleState);
        Integer defaultState = 0;
        // Key 9 drives the header button and view even when styleToolbar is null. A missing key
        // reads as 0, which means inactive.
        boolean hasHeaderType1 = ((Integer) styleState.get(9, defaultState)).intValue() == 1;
        headerTypeButton.setActiveState(hasHeaderType1);
        headerTypeView.setSelected(hasHeaderType1);
        if (styleToolbar == null) {
            return;
        }
        // Ids 1 to 21 are scanned but only 1 to 8 map to controls. The rest fall to default and
        // are ignored.
        for (int id = 1; id <= 21; id++) {
            boolean isActive = ((Integer) styleState.get(id, defaultState)).intValue() == 1;
            switch (id) {
                case 1:
                    boldButton.setActiveState(isActive);
                    break;
                case 2:
                    headingTwoButton.setActiveState(isActive);
                    break;
                case 3:
                    mUnderlineStyleButton.setActiveState(isActive);
                    break;
                case 4:
                    listButton.setActiveState(isActive);
                    break;
                case 5:
                    styleButton.setActiveState(isActive);
                    break;
                case 6:
                    // Key 6 carries a size value, not an on/off flag, and defaults to 1 when
                    // absent. -1 leaves the bar where it is, and the progress is written only when
                    // it differs.
                    int fontSizeChecked = (Integer) styleState.get(id, Integer.valueOf(1));
                    if (-1 != fontSizeChecked) {
                        if (fontSizeSeekBar.getProgress() != fontSizeChecked) {
                            fontSizeSeekBar.setProgress(fontSizeChecked);
                        }
                    }
                    break;
                case 7:
                    checklistButton.setActiveState(isActive);
                    break;
                case 8:
                    boldButton2.setActiveState(isActive);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void showConfirmDialog() {
        // The dialog is built once and reused on later calls. The positive button clears the
        // network tip flag before requesting permissions.
        if (confirmDialog == null) {
            confirmDialog = new NotesDialogBuilder(activity, -2).setTitle(2131756771)
                    .setMessage(2131756386)
                    .setPositiveButton(2131755752, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            NotesUtils.setShowNetworkTip(mContext, false);
                            PermissionUtils.requestPermissions(activity);
                        }
                    })
                    .setNegativeButton(2131755768, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dismissDialog(confirmDialog);
                        }
                    }).create();
        }

        showDialogSafely(confirmDialog);
    }

    public void refreshEditorState() {
        if (mContentEdit != null) {
            com.android.notes.insertbmpplus.ImageInsertManager.getInstance(mContext).release();
            com.android.notes.insertbmpplus.ImageInsertQueue.getInstance().clear();
            getAiManager().bindPanel(getAiPanel());
            // Runs 50 ms later. isAdded guards against the fragment having been detached during
            // the delay.
            mContentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    if (imageSpanManager != null) {
                        imageSpanManager.refreshSpans();
                    }
                    refreshToolbar();
                    if (scrollView != null) {
                        scrollView.refreshLayout();
                    }
                    refreshTopButtons();
                    if (titleView != null && syncState != null) {
                        boolean noContent = ListenerUtils.isNoteEmpty(noteSession);
                        titleView.updateIcons(noContent, syncState.isSyncing());
                    }
                    onEditorRefreshed();
                }

            }, 50);
        }

        // While syncing, icons are set at once instead of waiting for the delayed refresh.
        if (titleView != null && syncState != null && syncState.isSyncing()) {
            boolean noContent = ListenerUtils.isNoteEmpty(noteSession);
            titleView.updateIcons(noContent, true);
        }

        if (syncState != null && aiRootView != null) {
            if (syncState.isSyncing()) {
                aiRootView.setActive(true);
            } else {
                aiRootView.setActive(false);
            }
        }
    }

    @Override
    protected void adjustBottomSpacing() {
        int spacingHeight = 0;
        // Only note type 8 gets 24 dp of bottom spacing. Every other note type gets 0.
        if (!(noteSession == null || noteSession.getNote() == null) && noteSession.getNote().getNoteType() == 8) {
            spacingHeight += DisplayUtils.dpToPx(NotesApplication.getAppContext(), 24);
        }
        if (bottomSpacer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomSpacer.getLayoutParams();
            params.height = spacingHeight;
            bottomSpacer.setLayoutParams(params);
        }
    }

    @Override
    protected void showNetDisconnectDialog() {
        NoteLogger.debug("PadEditNoteFragment", "<showNetDisconnectDialog>");
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        deleteDialog = DialogUtils.getInstance().createNetDisconnectDialog(activity, deleteDialog);
        if (deleteDialog != null && !activity.isFinishing()) {
            deleteDialog.show();
        }
    }

    public void shareNote(boolean fromSynergy) {
        dismissAllPopups(0);
        // The pending action is set before the permission check, so it is already in place when
        // the method returns there.
        pendingAction = 4112;
        if (PermissionUtils.isPermissionRequired() && !PermissionUtils.checkPermissions(activity)) {
            return;
        }

        // The draft is saved before the power-save and storage checks, so it is saved even when
        // sharing is refused.
        saveDraft();
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(mContext, mContext.getString(2131757202), 0).show();
            return;
        }

        // Only the exact "mounted" state passes. Read-only mounted storage also shows the toast.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Toast.makeText(mContext, mContext.getString(2131755814), 1).show();
            return;
        }

        NoteLogger.debug("PadEditNoteFragment", "R.id.share_btn ");
        hideSoftInput();
        // A synergy request shares as an image. Otherwise the export share is used.
        if (fromSynergy) {
            ImageShareManager.getInstance().share(activity, noteSession.getNote(), mContentEdit, mTitleEdit, titleView.getMoreBtn());
        } else {
            ExportShareManager.getInstance().share(activity, noteSession.getNote(), mContentEdit, mTitleEdit, titleView.getMoreBtn());
        }
        DisplayUtils.isNoteChooserActivityFocus = true;
    }

    public boolean onKeyboardTab() {
        boolean isIntercept = false;
        if (mTitleEdit != null && mTitleEdit.hasFocus()) {
            int start = mTitleEdit.getSelectionStart();
            int end = mTitleEdit.getSelectionEnd();

            // The selection is deleted first, so the four spaces replace it at its start. With no
            // selection they are inserted at the cursor.
            if (start != end) {
                mTitleEdit.getEditableText().delete(start, end);
            }
            mTitleEdit.getEditableText().insert(start, "    ");
            isIntercept = true;
        } else if (mContentEdit != null && mContentEdit.hasFocus()) {
            int start = mContentEdit.getSelectionStart();
            int end = mContentEdit.getSelectionEnd();
            if (start != end) {
                mContentEdit.getEditableText().delete(start, end);
            }
            mContentEdit.getEditableText().insert(start, "    ");
            isIntercept = true;
        }
        NoteLogger.debug("PadEditNoteFragment", "onKeyboardTab isIntercept = " + isIntercept);
        // True only when the title or the content had focus and the tab was consumed.
        return isIntercept;
    }

    @Override
    protected boolean isToolbarHidden() {
        // Only GONE counts as hidden. An INVISIBLE layout returns false.
        return bottomLayout != null && bottomLayout.getVisibility() == View.GONE;
    }
}
