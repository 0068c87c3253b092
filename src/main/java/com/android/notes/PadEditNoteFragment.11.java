package com.android.notes;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.RecordTextWatcher;
import com.android.notes.recorder.voicetotext.sheet.AiEditSheet;
import com.android.notes.recorder.voicetotext.sheet.TextEditSheet;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.table.TableWrapperLayout;
import com.android.notes.templet.view.CustomFrameLayout;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.ToolbarPopupHelper;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.NoteWidgetHelper;
import com.android.notes.widget.NotesScaleTextView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.torviria.widget.button.VButton;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.app.VivoContextListDialog;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.HorizontalScene;
import com.vivo.widget.hover.scene.SegmentScene;

import capture.ColorHelper;
import chooser.ChooserDialog;
import editcache.EditCacheManager;
import noteedit.NoteContentUtils;
import noteedit.ReportDataGenerator;
import popup.PopupManager;
import textstyle.TextStyleApplier;
import theme.ThemeColorManager;
import tuyatrace.TuyaTrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private static final String TAG = "PadEditNoteFragment";

    private RelativeLayout createItemLayout;
    private CustomFrameLayout interceptLayout;
    private ImageView iconView;
    private ImageView secondIconView;
    private Dialog pendingDialog;
    private Dialog mFirstDialog;
    private ImageView anchorArrowTwo;
    private ImageView anchorImageK;
    private Dialog extraDialog;
    private ColorHelper mScreenShotHelper;
    private PopupWindow popupWindow;
    private StyleButton styleButton;
    private RelativeLayout bottomLayout;
    private PopupWindow popupWindow2;
    private StyleButton secondStyleButton;
    private long editStartTime;
    private ImageView backgroundImage;
    private CustomRelativeLayout fontStylePanel;
    private LinearLayout contentRow;
    private VLinearMenuView linearMenuView;
    private CustomRelativeLayout bottomContainer;
    private List hoverBottomViews;
    private ImageView editImage;
    private FrameLayout contentContainer;
    private ViewStub contentStub;
    private ToolbarPopupHelper actionHandler;
    private LinearLayout extraPanel;
    private VivoContextListDialog firstContextDialog;
    private VivoContextListDialog secondContextDialog;
    private Activity activity;
    private Dialog alarmDialog;
    private VButton actionButton;
    private int titleOffsetY;
    private int itemOffsetX;
    private int titleOffsetX;
    private int itemOffsetY;
    private PadNotesEditTitleView titleView;
    private NotesScaleTextView scaleTextView;
    private ImageView fontLargeIcon;
    private VListPopupWindow moreMenuPopup;
    private ImageView attachImage;
    private View contentView;
    private int currentPosition;
    private PopupWindow moreMenuPopup2;
    private boolean readOnlyMode = false;
    private boolean mIsDragging = false;
    private boolean alignmentAllowed = true;
    private boolean firstTimeShown;
    private View.OnClickListener titleClickListener;
    private int editFrontLength;
    private int editAfterLength;
    private boolean mIsStyleChanging;
    private BaseNoteFragment.TableCallback mTableListener;
    private TableWrapperLayout.OnTableTouchListener mTableTouchListener;
    private View.OnClickListener menuClickListener;
    private View.OnTouchListener touchListener;

    /**
     * Returns true when back was consumed here: the template panel was closed, a drawing was
     * finished, or there is no note holder. Returns false while syncing and after a full exit.
     */
    public boolean saveBeforeBack() {
        if (isSyncing()) {
            return false;
        }

        stopActiveInput();
        NoteLogger.debug(TAG, "--saveBeforeBackPressed--");

        // The order sets priority: an open template panel is closed first, then active drawing is
        // finished. Each of these ends the back handling without saving the note.
        if (templatePanel != null && templatePanel.getVisibility() == View.VISIBLE) {
            closeTemplatePanel(templatePanel, true);
            return true;
        }
        if (tuyaEditor != null && tuyaEditor.isEditing()) {
            finishTuyaEditing(true, false);
            // The drawing result is copied into the note and its editing flag cleared before the
            // edit state is updated, so a later save sees the finished drawing.
            noteHolder.getNoteInfo().setTuyaInfo(tuyaEditor.getTuyaInfo());
            noteHolder.getNoteInfo().setTuyaEditing(false);
            NoteSynergyHelper.getInstance().updateCurrentEditTuYa(null);
            updateEditState(true);
            refreshTuyaState();
            return true;
        }

        NoteLogger.debug(TAG, "---saveBeforeBackPressed---isVisible:" + isFragmentVisible);
        // This runs before the note holder check, so visibility listeners hear about the back
        // press even when there is no note.
        onBackVisibilityChanged(!isFragmentVisible);
        if (noteHolder == null) {
            return true;
        }
        NoteInfo note = noteHolder.getNoteInfo();
        if (isFragmentVisible) {
            finishInput();
            dismissAllPopups(0);
            // In edit and view mode an unchanged note goes through deleteEmptyNote. Any change is
            // saved with save state 2. Other modes save nothing here, but the list animation is
            // still notified.
            if ("edit".equals(noteMode) || "view".equals(noteMode)) {
                if (NoteContentUtils.isUnchanged(note, contentEdit, titleEdit)) {
                    deleteEmptyNote();
                } else {
                    if (saveDialog != null) {
                        ThreadUtils.execute(() -> processSavedNote(note));
                    }
                    note.setSaveState(2);
                    saveNote(note);
                }
            } else if ("add".equals(noteMode)) {
                if (NoteContentUtils.isUnchanged(note, contentEdit, titleEdit)) {
                    deleteEmptyNote();
                    // Only the add-mode unchanged path sets the "save_note" preference.
                    NotesUtils.setBooleanPref(activity, "save_note", true);
                } else {
                    note.setSaveState(2);
                    saveNote(note);
                }
            }
            notifyNoteListAnimate();
        }
        updateEditState(true);
        reportEditExit();
        if (themeHelperRef != null) {
            themeHelperRef.release();
        }
        // The report runs only for an empty note or one that needs no save. A missing title or
        // content editor counts as blank, so a null title editor with content "  " passes true as
        // the last argument.
        if (isNoteEmpty() || !needsSave) {
            // last argument: both title and content are blank
            reportNoteExit("add".equals(editState), "2", !((titleEdit != null
                    && !TextUtils.isEmpty(NoteContentUtils.getText(titleEdit).trim()))
                    || (contentEdit != null
                    && !TextUtils.isEmpty(NoteContentUtils.getText(contentEdit).trim()))));
        }
        reportEditEvent(2);
        onBackFinished();
        return false;
    }

    public void showTransitionLayout() {
        try {
            Intent mIntent = activity.getIntent();
            String comeFrom = IntentExtrasReader.getStringExtra(mIntent, "come_from", "");
            boolean firstTimeCheck = IntentExtrasReader.getBooleanExtra(mIntent, "first_time_check", true);
            boolean showTransition = true;
            // The transition is skipped when transitions are disabled. It is also skipped when
            // this is not the first showing and the launch is not a widget launch with the first
            // check still pending. Showing it clears firstTimeShown, so the first-showing path
            // runs once.
            if ((!firstTimeShown && (!TextUtils.equals(comeFrom, "noteswidget") || !firstTimeCheck))
                    || !transitionEnabled) {
                showTransition = false;
            } else {
                firstTimeShown = false;
            }
            if (showTransition) {
                updateLayoutVisibility();
                if (firstTimeCheck) {
                    // The confirm click is posted to the button's queue, so it runs after the
                    // current layout work. It happens only when the intent's first check is still
                    // true.
                    actionButton.post(() -> clickConfirmButton());
                }
            } else if (firstTimeShown || (TextUtils.equals(comeFrom, "noteswidget") && !firstTimeCheck)) {
                if (transitionEnabled) {
                    updateLayoutVisibility();
                }
            }
            // The flag is written back to the activity intent, so later calls with the same intent
            // never post the confirm click again.
            mIntent.putExtra("first_time_check", false);
        } catch (Exception e) {
            // Any failure here is logged and swallowed. Entering the editor is not blocked by it.
            NoteLogger.logException(TAG, "---showTransitionLayout Exception !---", e);
        }
    }

    public boolean isTuyaEditing2() {
        return mScreenShotHelper != null && mScreenShotHelper.isActive();
    }

    /**
     * Skipped when there is no content editor, its text is null, or the fragment is hidden. Most
     * flags are encoded "1" for yes and "2" for no. The text and AI edit flags use "1" and "0".
     */
    protected void reportEditEvent(int type) {
        if (contentEdit == null || contentEdit.getText() == null || this.isHidden()) {
            return;
        }
        editAfterLength = textAfterCount;
        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("paste", mIsStyleChanging ? "1" : "2");
        reportData.put("edit_front", String.valueOf(editFrontLength));
        reportData.put("edit_after", String.valueOf(editAfterLength));
        reportData.put("save_type", String.valueOf(type));
        String remindTypeStr = noteHolder.getNoteInfo().getExtraValue("alarm_mode");
        if (!TextUtils.isEmpty(remindTypeStr)) {
            // alarm_mode "0" and a missing value both report remind_type "1". Any other integer
            // reports "2".
            reportData.put("remind_type", Integer.parseInt(remindTypeStr) == 0 ? "1" : "2");
        } else {
            reportData.put("remind_type", "1");
        }
        reportData.put("revoke", revoked ? "1" : "2");
        reportData.put("recovery", recovered ? "1" : "2");
        // The time is measured since the last report or edit start. For example, a start at 10000
        // ms and a report at 25000 ms gives "15000".
        reportData.put("time", String.valueOf(System.currentTimeMillis() - editStartTime));
        reportData.put("if_text_edit", TextEditSheet.edited.get() ? "1" : "0");
        reportData.put("if_ai_edit", AiEditSheet.edited.get() ? "1" : "0");
        reportData.put("note_guid", noteHolder.getNoteInfo().getGuid());
        // These static edit flags are cleared after being read, and the start time is reset. The
        // next report then counts only edits made after this one.
        TextEditSheet.edited.set(false);
        AiEditSheet.edited.set(false);
        editStartTime = System.currentTimeMillis();
        ReportDataGenerator dataManager = new ReportDataGenerator(noteHolder.getNoteInfo().getStatisticsInfo());
        try {
            // A failure in generateData is logged, and the event is still reported below.
            dataManager.generateData(reportData);
        } catch (Exception e) {
            NoteLogger.logException(TAG, "generateData error", e);
        }
        FeatureUnlockUtils.reportEvent("006|009|01|040", true, reportData);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void setTitleAreaEnable(boolean enable) {
        NoteLogger.debug(TAG, "setTitleAreaEnable isEnabled = " + enable + ";isTuyaEnterEditing = " + isTuyaEnterEditing());
        // Enabling is ignored while drawing editing is being entered. Disabling always applies.
        if (enable && isTuyaEnterEditing()) {
            return;
        }
        setChildrenEnabled(this.titleView, enable);
        updateTitleVisibility(enable);
        refreshTitleButtons();
        setChildrenEnabled(extraPanel, enable);
    }

    public View inflateEditView(String mode) {
        View editView = LayoutInflater.from(this.activity).inflate(2131493121, null);
        rootLayout = (RelativeLayout) editView;
        contentEdit = editView.findViewById(R.id.id_content);
        initContentEdit();
        contentEdit.setOnSelectionRecycleListener(new LinedEditText.OnSelectionRecycleListener() {
            @Override
            public void onRecycle() {
                onSelectionRecycled();
            }
        });
        if (null != contentEdit) {
            textWatcher = new RecordTextWatcher();
            textWatcher.setTracking(true);
            contentEdit.addTextChangedListener(textWatcher);
        }

        contentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                releasePendingRequest();
            }
        });
        FontUtils.setFontWeight(contentEdit.getPaint(), FontUtils.FontWeight.LEGACY_W500);
        NotesParagraphSpan.loadEditText(contentEdit);
        contentLayoutParams = ((RelativeLayout.LayoutParams) contentEdit.getLayoutParams());

        tableLayout = editView.findViewById(R.id.table_layout);
        tableLayout.setTableCallback(mTableListener = new BaseNoteFragment.TableCallback());
        tableLayout.setOnTableTouchListener(mTableTouchListener);
        contentEdit.setOnFocusChangeListener(this::onEditFocusChange);
        contentEdit.setTextInsertListener(this::insertTextWithHighlight);
        createItemLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(2131493127, null);
        // fixed id so the content editor can be laid out below this header
        createItemLayout.setId(74271);
        createItemLayout.setOnClickListener(this);
        NoteLogger.debug(TAG, "<getListItemForCreate> state: " + (noteMode != null ? noteMode : editState));
        // The header is inserted as the first child. The BELOW rule below must use the same id
        // passed to setId above.
        rootLayout.addView(createItemLayout, 0);
        RelativeLayout.LayoutParams createLayoutParams = (RelativeLayout.LayoutParams) contentEdit.getLayoutParams();
        createLayoutParams.addRule(RelativeLayout.BELOW, 74271);
        contentEdit.setLayoutParams(createLayoutParams);
        contentEdit.setAIEditTextClickListener(() -> createAIPanel(2));
        setupContentEdit();
        if (noteMode != null) {
            // View mode or read-only makes both editors unfocusable. Otherwise only the content
            // editor is made focusable, and the title keeps its focusability. A null noteMode
            // leaves focusability untouched.
            if ("view".equals(noteMode) || readOnlyMode) {
                contentEdit.setFocusable(false);
                contentEdit.setFocusableInTouchMode(false);
                titleEdit.setFocusable(false);
                titleEdit.setFocusableInTouchMode(false);
            } else {
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
            }
        }
        if ("edit".equals(noteMode) || "add".equals(noteMode)) {
            contentEdit.requestFocus();
        }
        contentEdit.setOnTextViewChangeListener(this);
        titleEdit.setOnTextChangedListener(textChangedListener);
        contentEdit.setKeyboardLisetener(this);
        titleEdit.setKeyboardLisetener(this);
        return editView;
    }

    public void scheduleSelectionRestore(int lineIndex) {
        // The scroll runs 300 ms later on the content editor's queue, not immediately.
        contentEdit.postDelayed(() -> scrollToLine(lineIndex), 300L);
    }

    @Override
    protected void hideEditTools() {
        extraToolbar.setVisibility(View.GONE);
        setToolbarVisible(false);
    }

    /**
     * Returns false when alignment is not allowed, the title has focus, or a layout is visible and
     * no drag is in progress. While dragging, the panel is dismissed and true is returned.
     */
    public boolean handleToolButtonClick() {
        if (!alignmentAllowed) {
            NoteLogger.warn(TAG, "mToolButtonFontLayout is unclickable");
            return false;
        }
        if (titleEdit != null && titleEdit.hasFocus()) {
            return false;
        }
        if (findVisibleLayout() != null) {
            if (mIsDragging) {
                dismissPanelOnTouch(0, null, true);
                return true;
            }
            return false;
        }
        return true;
    }

    public void restoreCursorPosition() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 将光标默认定位至最后一行
                int selection = contentEdit.getSelectionStart();
                // A selection of 0, or -1 when there is none, moves the cursor to the end of the
                // text. Any other position is kept.
                if (selection <= 0) {
                    moveCursorTo(contentEdit.length(), true, null);
                } else {
                    moveCursorTo(selection, true, null);
                }
            }
        });
    }

    @Override
    public void onFinishEditing() {
        finishTuyaEditing(true, false);
        this.titleView.setTitleBtnEnable(true);
        // After drawing ends, the title buttons are re-enabled and the layout stops intercepting
        // touches.
        interceptLayout.setIntercept(false);
    }

    @Override
    protected void onStopEditing() {
        super.onStopEditing();
        hideEditorHistory();
    }

    public FrameLayout getFrameContainer() {
        return contentContainer;
    }

    public void setFontPanelVisible(boolean visible) {
        // Only hiding does anything here. Passing true is a no-op.
        if (!visible) {
            NoteWidgetHelper.getInstance().detachPanel(fontPanelRoot, contentRow);
        }
    }

    public void onPauseNote() {
        adjustBottomSpacing();
        EditCacheManager.clear();
        TextStyleApplier.reset(contentEdit);
        refreshEditorState();
        if (null != templatePanel && templatePanel.getVisibility() == View.VISIBLE) {
            hideTemplatePanel(0);
        }
        clearSelectionState();
    }

    @Override
    protected void setParaEditMode(boolean paraEditMode) {
        this.titleView.setParaEditNormalMode(paraEditMode);
        // Both arrows are disabled and dimmed to alpha 0.3 in paragraph edit mode. Both alpha
        // expressions give the same result.
        anchorArrowTwo.setEnabled(!paraEditMode);
        anchorArrowTwo.setAlpha(((paraEditMode) ? 0.3f : 1f));
        anchorImageK.setEnabled(!paraEditMode);
        anchorImageK.setAlpha(((!paraEditMode) ? 1f : 0.3f));
    }

    @Override
    protected void resetTitleView() {
        this.titleView.resetState();
    }

    @Override
    public void resetBackButton() {
        if (navBackButton == null) {
            return;
        }
        navBackButton.setImageResource(2131233748);
        // The back button gets a new image and is left non-clickable.
        navBackButton.setClickable(false);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void notifyActivity() {
        if (activity instanceof Notes) {
            ((Notes) activity).handleEditNotify();
        }
    }

    public void setItemOffsetX(int itemOffsetX) {
        this.itemOffsetX = itemOffsetX;
    }

    public void setItemOffsetY(int itemOffsetY) {
        this.itemOffsetY = itemOffsetY;
    }

    @Override
    public void applyThemeColor(int[] colorArr) {
        super.applyThemeColor(colorArr);
        ThemeColorManager.getInstance().setThemeColor(themeColor);
        if (actionButton != null) {
            actionButton.setTextColor(themeColor);
            actionButton.setStrokeColor(themeColor);
        }
        if (accentTextView != null) {
            accentTextView.setTextColor(themeColor);
        }
    }

    @Override
    public void dismissAllPopups(int type) {
        if (actionHandler != null) {
            actionHandler.dismiss();
        }
        if (firstContextDialog != null && firstContextDialog.isShowing()) {
            firstContextDialog.dismiss();
        }
        if (secondContextDialog != null && secondContextDialog.isShowing()) {
            secondContextDialog.dismiss();
        }
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        if (mFirstDialog != null && mFirstDialog.isShowing()) {
            mFirstDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (moreMenuPopup2 != null && moreMenuPopup2.isShowing()) {
            moreMenuPopup2.dismiss();
        }
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        }
        // Unlike the others, this popup and the dialogs in dismissPendingDialogs are dismissed
        // without checking isShowing first.
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
        }
        dismissDropdownPopup();
        PopupManager.dismissAll();
        dismissCommonPopups();
    }

    @Override
    public boolean isViewMode() {
        return "view".equals(noteMode);
    }

    public void setTitleOffsetX(int titleOffsetX) {
        this.titleOffsetX = titleOffsetX;
    }

    @Override
    protected boolean isFloatingMode() {
        if (activity instanceof Notes) {
            return ((Notes) activity).isFloatingMode();
        }
        // Only a Notes host can be floating. Any other activity reports false.
        return false;
    }

    @Override
    public void saveBeforeSwitchNote(Runnable runnable) {
        // The base class handles the switch first. Pending edits are then committed, and an open
        // AI panel is closed.
        super.saveBeforeSwitchNote(runnable);
        NoteLogger.debug(TAG, "saveBeforeSwitchNote");
        commitPendingEdits();
        if (getAiPanel() != null && getAiPanel().isShowing()) {
            closeAiPanel();
        }
    }

    public void addHoverEffect(PadNotesEditTitleView titleView) {
        // Hover targets are added only when hosted by Notes. A missing hover effect is logged, and
        // no targets are added.
        if (activity instanceof Notes) {
            HoverEffect hoverEffect = ((Notes) activity).getHoverEffect();
            if (hoverEffect != null) {
                // The buttons come from the titleView field, while the parameter is passed as
                // their container.
                hoverEffect.addHoverTargets(
                        Arrays.asList(
                                this.titleView.getBackBtn(),
                                this.titleView.getUndoBtn(),
                                this.titleView.getRedoBtn(),
                                this.titleView.getTuYaBtn(),
                                this.titleView.getTuyaSettingBtn(),
                                this.titleView.getAddAccessoryBtn(),
                                this.titleView.getEditBtn(),
                                this.titleView.getMoreBtn(),
                                this.titleView.getFinishTv(),
                                this.titleView.getScreenShotBtn()
                        ),
                        titleView,
                        new SegmentScene(),
                        36,
                        36,
                        8
                );
                if (linearMenuView != null && linearMenuView.getListMenuNew() != null) {
                    // Null menu items are filtered out before their views are collected for hover.
                    hoverBottomViews = linearMenuView.getListMenuNew().stream()
                            .filter(Objects::nonNull)
                            .map(com.torviria.widget.vlinearmenu.a_2::j)
                            .collect(Collectors.toList());
                    NoteLogger.debug("PadEditNoteFragment", "<addHoverEffect> mHoverBottomViews: " + hoverBottomViews.size());
                    hoverEffect.addHoverTargets(hoverBottomViews, linearMenuView, new HorizontalScene(), 50, 50, 8);
                    linearMenuView.setHoverEffect(hoverEffect);
                }
            } else {
                NoteLogger.error(TAG, "addTitleEffect hovereffect is null");
            }
        }
    }

    @Override
    public ViewGroup getEditContainer() {
        return rootLayout;
    }

    public void setTitleOffsetY(int titleOffsetY) {
        this.titleOffsetY = titleOffsetY;
    }

    @Override
    protected void dismissDropdownPopup() {
        if (popupWindow2 != null && popupWindow2.isShowing()) {
            popupWindow2.dismiss();
        }
    }

    @Override
    public ViewGroup getCreateItemLayout() {
        return createItemLayout;
    }

    public void showReminderText(String text) {
        // Empty text or a missing reminder view leaves the current reminder display unchanged.
        if (!TextUtils.isEmpty(text) && reminderTextView != null) {
            reminderTextView.setText(text);
            reminderTextView.setTextColor(NotesApplication.getInstance().getResources().getColor(2131100054));
            Drawable drawable = NotesApplication.getInstance().getResources().getDrawable(2131233795);
            reminderTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            refreshReminderLayout();
        }
    }

    @Override
    protected void dismissPendingDialogs() {
        if (dialogHelper != null) {
            dialogHelper.release();
        }
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
        }
    }

    protected AnimatorSet createEditAnimatorSet(boolean isEditMode) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The four animators run together. The caller decides when the set starts.
        animatorSet.playTogether(createAlphaAnimator(isEditMode), createTranslateAnimator(isEditMode),
                createHeightAnimator(isEditMode), createMarginAnimator(isEditMode));
        return animatorSet;
    }

    public ImageView getSecondIconView() {
        return secondIconView;
    }

    @Override
    protected void hideOverlayLayout() {
        if (fontStylePanel != null && fontStylePanel.getVisibility() == View.VISIBLE) {
            fontStylePanel.setVisibility(View.GONE);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    @Override
    protected void onTuyaBtnClick(View view) {
        TuyaTrace.record(TAG, "onTuyaBtnClick");
        commitPendingEdits();
        closeSoftKeyboard();
        // A selected button means drawing is active, so the click exits it instead of entering.
        if (view.isSelected()) {
            NoteLogger.debug(TAG, "onTuyaBtnClick exitTuya");
            exitTuya(true, null);
            TuyaTrace.finish();
        } else {
            beforeEnterTuya();
            String lastTuyaPath;
            // A previous drawing is reopened only in view mode. Edit mode always starts a new
            // drawing.
            if (isViewMode() && tuyaEditor != null) {
                lastTuyaPath = tuyaEditor.getLastTuyaPath();
            } else {
                lastTuyaPath = "";
            }
            TuyaTrace.record(TAG, "onTuyaBtnClick isViewState=" + isViewMode() + ", lastTuyaPath=" + lastTuyaPath);
            // For a non-empty note the cursor is moved to the end first, so the drawing is placed
            // after the existing content at the selection end.
            if (!isNoteEmpty()) {
                setCursorPosition(contentEdit.length());
            }
            prepareInsertPosition(contentEdit.getSelectionEnd(), true, false, false);
            // reopen the last drawing in view mode, otherwise start a new one
            if (!TextUtils.isEmpty(lastTuyaPath)) {
                openTuya(lastTuyaPath, true);
            } else {
                startNewTuya(true);
            }
        }
    }
}
