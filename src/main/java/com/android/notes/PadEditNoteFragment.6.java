package com.android.notes;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentResultListener;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.recorder.ceiling.CeilingRecordHolderLayout;
import com.android.notes.span.divider.DividerColor;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.span.fontstyle.FontStyleHelper;
import com.android.notes.utils.BackgroundExecutor;
import com.android.notes.utils.ConfigLoader;
import com.android.notes.utils.DelayUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LayoutDirectionUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.SpanUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.StoragePermissionChecker;
import com.android.notes.utils.StringResUtils;
import com.android.notes.utils.ViewDependencyUtils;
import com.android.notes.widget.NotesGridLayoutManager;
import com.android.notes.widget.NotesScaleTextView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.popup.VListPopupWindow;
import com.vivo.penengine.R;

import chooser.ChooserDialog;
import java.util.ArrayList;
import java.util.List;

/**
 * Note editing fragment. It handles the title bar's back and save buttons, the more menu, skin
 * changes, divider and paragraph styles, and toolbar panels placed under their buttons.
 */
public class PadEditNoteFragment extends BaseNoteFragment
        implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {

    private ImageView backIcon;

    private PadNotesEditTitleView titleView;

    private TextView titleLabel;

    private VListPopupWindow moreMenuPopup;

    private RelativeLayout blurLayout;

    private RoundRecyclerView templateRecyclerView;

    private BottomToolbar bottomToolbar;

    private LinearLayout toolbarLayout;

    private StyleButton styleButton;

    private CharacterStyleDraggableButton fontColorButton;

    private HorizontalScrollView toolbarScroll;

    private LinearLayout contentRow;

    private RelativeLayout rootLayout;

    private ImageView dateIcon;

    private SeekBar fontSizeSeekBar;

    private AppCompatSeekBar lineSpacingSeekBar;

    private AppCompatSeekBar alphaSeekBar;

    private Dialog deleteDialog;

    private Dialog confirmDialog;

    private PopupWindow popupWindow2;

    private String[] moreMenuTitles;

    private LayoutTransition layoutTransition;

    private FragmentResultListener editResultListener;

    private NotesScaleTextView scaleTextView;

    /**
     * Selects which color index updateDividerColorTint applies.
     */
    private int centerAlignBtnId;

    private int defaultColor;

    /**
     * Cancelled if it is running when the panel is hidden.
     */
    private ValueAnimator panelAnimator;

    private Activity activity;

    /**
     * Read when resume goes idle; true switches to view mode.
     */
    private boolean mIsPasting;

    private View anchorView;

    /**
     * In a freeform window, this controls the toast on the back-button exit and whether saving
     * finishes the task.
     */
    private boolean finishAffinityOnExit;
    /**
     * Threshold for onScrollSave; both the x and y coordinates are compared against it.
     */
    private int lastScrollY;
    private View.OnClickListener mScreenShotClickListener;
    private View.OnClickListener mAction4Listener;

    private void onSkinChanged(int skinType, boolean keyboardVisible) {
        if (!isAdded()) {
            NoteLogger.e("PadEditNoteFragment", "<onSkin> fragment not add");
            return;
        }
        NoteLogger.d("PadEditNoteFragment", "<onSkin> skinType: " + skinType);
        // Without a data manager this returns before skinType is stored, so colors, background and
        // status bar keep the old skin.
        if (noteDataManager == null) {
            return;
        }
        if (skinController != null) {
            int skinIndex = 0;
            // With the keyboard hidden, the index is forced to 0 and the skin disabled. The skin
            // is set on the controller before the index is stored on the note data.
            if (keyboardVisible) {
                skinIndex = skinIndexMapper.indexOf(skinType);
            }
            skinController.setSkin(resolveSkin(skinIndex));
            noteDataManager.setSkinIndex(skinIndex);
            skinController.setSkinEnabled(keyboardVisible);
        }
        this.skinType = skinType;
        applySkinColors(skinType);
        applyBackground(skinType, keyboardVisible);
        boolean isDef = ListenerUtils.isDefaultSkin(getCurrentSkin());
        statusBarHelper.applySkinStyle(isDef);
        if (DisplayUtils.sIsNightMode) {
            StatusBarUtils.applyNightStyle(this.activity);
        } else {
            StatusBarUtils.applyDayStyle(this.activity);
        }
    }

    private void setBlurBackground(boolean keyboardVisible) {
        if (keyboardVisible) {
            // Only the keyboard-visible case changes anything; false leaves background, blur and
            // clipping as they were. setClipChildren(false) lets children draw outside the root
            // bounds.
            blurLayout.setBackgroundColor(0);
            VBlurUtils.setMaterialAlpha(blurLayout, 0.0f);
            rootLayout.setClipChildren(false);
        }
    }

    private void applyNoteSkinBg(int details) {
        if (contentText == null) {
            NoteLogger.d("PadEditNoteFragment", "mContent is null, return");
            return;
        }

        // Spans are rewritten only when the background changes. currentSkinBg is updated after the
        // loop, so a repeat call with the same value only refreshes the ceiling layout.
        if (details != currentSkinBg) {
            recordspan.RecordSpan[] spans = contentText.getEditableText().getSpans(0, contentText.getText().length(), recordspan.RecordSpan.class);
            for (recordspan.RecordSpan recordSpan : spans) {
                if (recordSpan != null) {
                    NotesRecordSpanData data = recordSpan.getRecordData();
                    if (data != null) {
                        data.noteSkinBg = details;
                        recordSpan.setRecordData(data);
                        recordSpan.setActive(false);
                        String start = getRecordPlaceholder();
                        // The span is re-attached over the placeholder only while it still fits
                        // the text. Example: a 1-char placeholder at start 10 in text of length 10
                        // is skipped, but its data keeps the new background. 33 is
                        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                        if (data.recordSpanStart + start.length() <= contentText.length()) {
                            Editable editable = contentText.getEditableText();
                            int currentStart = data.recordSpanStart;
                            editable.setSpan(recordSpan, currentStart, currentStart + start.length(), 33);
                        }
                    }
                }
            }
            currentSkinBg = details;
        }
        if (ceilingLayout != null) {
            ceilingLayout.refreshSkin();
        }
    }

    private void applyDividerSpan(int style) {
        if (!canEdit(1)) {
            return;
        }
        // Style 2 draws a yellow divider; every other style is red.
        DividerColor color = DividerColor.RED;
        if (style == 2) {
            color = DividerColor.YELLOW;
        }
        int selectionCountAfter = contentText.getSelectionEnd();
        SpanUtils.removeSpansAt(contentText, selectionCountAfter, linestyle.LineStyleSpan.class, blockstyle.BlockStyleSpan.class, markstyle.MarkStyleSpan.class);
        int isDragEvent = com.android.notes.span.adjust.SpanAdjustHelper.insertSpan(NotesDividerSpan.class, contentText, style, color.getKeyInt(), 1, contentText.getSelectionStart(), contentText.getSelectionEnd());
        if (isDragEvent >= 0) {
            // A non-negative result places the caret one past it, clamped to the text length
            // (result 9 in text of length 9 puts it at 9). A negative result leaves the selection
            // as it was.
            selectionCountAfter = Math.min(isDragEvent + 1, contentText.length());
            setContentSelection(selectionCountAfter, selectionCountAfter);
        }
        setContentChanged(true);
        setNeedSave(true);
    }

    private void applyParagraphStyle(int style) {
        if (!canEdit(1)) {
            return;
        }
        prepareParagraphChange();
        // Style 1 maps to PRIMARY, 2 to SECONDARY, anything else to NORMAL.
        paragraph.ParagraphStyle span = paragraph.ParagraphStyle.NORMAL;
        if (style == 1) {
            span = paragraph.ParagraphStyle.PRIMARY;
        } else if (style == 2) {
            span = paragraph.ParagraphStyle.SECONDARY;
        }
        paragraph.ParagraphStyle finalSpan = span;
        // Posted to the content view, so the span is applied after the changed and need-save flags
        // below are set. finalSpan exists because the lambda needs an effectively final value.
        contentText.post(() -> applyKeyedSpan(style, finalSpan));
        setContentChanged(true);
        setNeedSave(true);
    }

    private void setEditResultListener() {
        getParentFragmentManager().t("edit_note_fragment");
        // Registered with this fragment as lifecycle owner, so results stop arriving once it is
        // destroyed.
        getParentFragmentManager().setFragmentResultListener("edit_note_fragment", this, editResultListener);
    }

    private void checkPermissionAndSave() {
        // Returns only when all three permission checks fail; any one passing is enough.
        if (!FileUtils.getInstance(hostContext).hasStoragePermission()
                && !StoragePermissionChecker.isGranted(hostContext)
                && !PermissionUtils.hasPermission(hostContext)) {
            NoteLogger.d("PadEditNoteFragment", "Permission Denied");
            return;
        }
        // Only edit mode 3 continues. The action becomes "view" when the share target exists,
        // otherwise "add".
        if (editMode == 3) {
            switchAction(shareHelper.isShareToExist() ? "view" : "add");
            // Auto-save state picks the path. Disabled and unconfirmed saves with a pending flag.
            // Enabled but unconfirmed saves and shows the confirm dialog only if the save
            // succeeded. Enabled and confirmed saves with true. Disabled but confirmed saves
            // nothing. saveResult is written only by the first two.
            if (!NotesUtils.isAutoSaveEnabled(hostContext) && !NotesUtils.isAutoSaveConfirmed(hostContext)) {
                pendingSave = true;
                saveResult = trySave(false);
            } else if (NotesUtils.isAutoSaveEnabled(hostContext) && !NotesUtils.isAutoSaveConfirmed(hostContext)) {
                prepareSave();
                if (saveResult = trySave(false)) {
                    NotesUtils.showAutoSaveDialog(this.activity, null, this::clearPendingFlag);
                }
            } else if (NotesUtils.isAutoSaveEnabled(hostContext) && NotesUtils.isAutoSaveConfirmed(hostContext)) {
                prepareSave();
                trySave(true);
            }
            updateKeyboardState();
        }
    }

    // Saves the note once both scroll distances reach the threshold while in edit mode.
    private void onScrollSave(float currentX, float currentY) {
        if ("edit".equals(openMode) && !isSaveBlocked()) {
            // Both coordinates are compared with the same lastScrollY. The save runs only when
            // neither is below it, and the pref is set true afterward.
            if (currentY < lastScrollY || currentX < lastScrollY) {
                return;
            }
            NoteLogger.d("PadEditNoteFragment", "onScrollSave");
            saveNote();
            NotesUtils.putBooleanPref(hostContext, "save_note", true);
        }
    }

    private void onceOnResumeIdle2(boolean showTuya) {
        NoteLogger.d("PadEditNoteFragment", "onceOnResumeIdle(), [smart-wake], performEnterFullScreen=" + mIsPasting);
        // On resume while pasting, view mode switches at once and the editor panel collapses 500
        // ms later. Otherwise only the tuya button state is refreshed.
        if (mIsPasting) {
            switchViewMode(showTuya);
            DelayUtils.postDelayed(this::collapseEditorPanel, 500);
        } else {
            refreshTuyaBtnState();
        }
    }

    /**
     * finishMode 0 finishes the activity. Editing is switched off before the note is saved or
     * discarded.
     */
    private void onTitleLeftButtonClick(int finishMode) {
        prepareExitEdit();
        NoteLogger.d("PadEditNoteFragment", "<clickTitleLeftButton>");
        hideEditPanels();
        dismissAllPopups(0);
        titleEdit.setFocusable(false);
        titleEdit.setFocusableInTouchMode(false);
        titleEdit.setCursorVisible(false);
        contentText.setShowSoftInputOnFocus(false);
        contentText.exitEditing();
        setTuyaEnabled(false);
        setEditable(false);

        com.android.notes.templet.TempletHelper.hide(templateView);
        refreshMenuState();
        session.EditSessionManager.getInstance().clear();

        titleView.setTitleNormalMode(Boolean.TRUE);
        NoteInfo noteInfo = noteDataManager.getNoteInfo();
        // A new note with no content is discarded rather than saved. The empty note is deleted on
        // a background thread only if a cache exists and it is not already removed. Then the note
        // is finished with state 2.
        if ("add".equals(action) && !notecheck.NoteContentChecker.hasContent(noteInfo, contentText, titleEdit)) {
            if (noteCache != null && !isNoteRemoved()) {
                DisplayUtils.NOTE_EDIT_TIME = noteInfo.getEditTime();
                BackgroundExecutor.execute(() -> deleteEmptyNote(noteInfo));
            }
            noteInfo.setState(2);
            finishNewNote(noteInfo);
        } else {
            reportEditEvent(2);
            saveContent();
        }
        StaticUtils.notifyDataChangeToCloud();
        NotesUtils.putBooleanPref(this.activity, "save_note", false);

        // In multi-window mode outside view mode, the keyboard is hidden and the calling thread
        // then blocks for 500 ms before the activity is finished.
        if (!"view".equals(openMode) && StaticUtils.isInMultiWindowModeReflect(this.activity)) {
            hideSoftInput();
            try {
                Thread.currentThread();
                Thread.sleep(500);
            } catch (Exception e10) {
                NoteLogger.e("PadEditNoteFragment", e10.toString());
            }
        }

        if (activity != null) {
            // Any other finishMode keeps the activity open and falls through to the list animation
            // and preview mode.
            if (finishMode == 0) {
                activity.finish();
            }
            // In a freeform window, finishMode 0 also finishes the whole affinity and returns
            // early, skipping notifyNoteListAnimate and setPreviewMode. The toast shows only when
            // finishAffinityOnExit is set and the title label is enabled.
            if (StaticUtils.isWindowModeFreeForm(this.activity) && finishMode == 0) {
                NoteLogger.d("PadEditNoteFragment", "is Floating Window, finishAffinity");
                if (finishAffinityOnExit && titleLabel.isEnabled()) {
                    Toast.makeText(hostContext, hostContext.getResources().getString(2131756609), Toast.LENGTH_SHORT).show();
                }
                activity.finishAffinity();
                return;
            }
            notifyNoteListAnimate();
        }
        setPreviewMode(true);
    }

    private void onTitleRightSaveClick() {
        // Invalid content leaves the editor as it is and only posts message 4104.
        if (!contentValidator.isValid(contentText)) {
            handler.sendEmptyMessage(4104);
            return;
        }
        prepareExitEdit();
        NoteLogger.d("PadEditNoteFragment", "clickTitleRightSaveButton exitTuya");
        setTuyaEnabled(false);
        // While recording is kept, the edit panels and the ceiling layout stay open.
        if (!settings.keepRecording()) {
            hideEditPanels();
            if (ceilingLayout != null)
                ceilingLayout.collapse();
        }
        setEditable(false);
        com.android.notes.templet.TempletHelper.hide(templateView);
        FontStyleHelper.finishEditing(contentText);
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel(200);
        }

        titleEdit.setFocusable(false);
        titleEdit.setFocusableInTouchMode(false);
        titleEdit.setCursorVisible(false);

        reportEditEvent(1);
        // Runs before saveContent. Moving it after would save content ahead of the commit.
        com.android.notes.span.adjust.SpanAdjustHelper.commit(this, contentText);

        saveContent();
        StaticUtils.notifyDataChangeToCloud();
        this.hideSoftInput();

        this.editorWrapper.getEditText().setCursorVisible(false);
        this.editorWrapper.getEditText().setFocusableInTouchMode(false);
        this.editorWrapper.getEditText().setFocusable(false);

        titleView.setTitleNormalMode(Boolean.TRUE);
        refreshTitleButtons();

        NotesParagraphSpan.initParagraph(true);

        // Dirty flags are cleared only after the save and the cloud notify.
        setContentChanged(false);
        setNeedSave(false);
        setPreviewMode(true);
        refreshMenuState();
        refreshToolbar();
        refreshLayoutState();
        // In a freeform window with finishAffinityOnExit set, saving also ends the task, with a
        // toast.
        if (finishAffinityOnExit && StaticUtils.isWindowModeFreeForm(this.activity)) {
            NoteLogger.d("PadEditNoteFragment", "is Floating Window, finishAffinity");
            Toast.makeText(hostContext, hostContext.getResources().getString(2131756609), Toast.LENGTH_SHORT).show();
            this.activity.finishAffinity();
        }
    }

    private void showMoreMenu(View anchorView) {
        String title = titleEdit.getText().toString();
        String content = contentText.getText().toString();
        // A title and content that are both blank after trimming disable the two items built with
        // check || check2.
        boolean check = !TextUtils.isEmpty(title.trim());
        boolean check2 = !TextUtils.isEmpty(content.trim());
        List<y6.d_2> moreList = new ArrayList<>();

        moreList.add(new y6.d_2(hostContext.getString(2131756601), Boolean.FALSE, g.a_2.b(hostContext, 2131233753), false, true, 2131756601));
        moreList.add(new y6.d_2(hostContext.getString(R.string.delete), Boolean.FALSE, g.a_2.b(hostContext, 2131233265), false, true, R.string.delete));
        // In restricted mode the pin/unpin item and one other item are left out, and the last item
        // is swapped. Otherwise that last item is added only when the entry is available.
        boolean isShareToEnabled = ad.IntentFactory.getInstance().isRestrictedMode();
        if (!isShareToEnabled) {
            if (isPinned) {
                moreList.add(new y6.d_2(hostContext.getString(2131755549), Boolean.FALSE, g.a_2.b(hostContext, 2131233262), false, true, 2131755549));
            } else {
                moreList.add(new y6.d_2(hostContext.getString(2131755217), Boolean.FALSE, g.a_2.b(hostContext, 2131233383), false, true, 2131755217));
            }
        }
        moreList.add(new y6.d_2(hostContext.getString(2131755810), Boolean.FALSE, g.a_2.b(hostContext, 2131233797), false, check || check2, 2131755810));
        moreList.add(new y6.d_2(hostContext.getString(2131757446), Boolean.FALSE, g.a_2.b(hostContext, 2131233388), false, check || check2, 2131757446));
        if (!isShareToEnabled) {
            moreList.add(new y6.d_2(hostContext.getString(2131756612), Boolean.FALSE, g.a_2.b(hostContext, 2131233725), false, true, 2131756612));
        }
        moreList.add(new y6.d_2(hostContext.getString(2131756610), Boolean.FALSE, g.a_2.b(hostContext, 2131233585), false, true, 2131756610));
        if (ad.IntentFactory.getInstance().isRestrictedMode()) {
            moreList.add(new y6.d_2(hostContext.getString(2131756417), Boolean.FALSE, g.a_2.b(hostContext, 2131233521), false, true, 2131756417));
        } else if (ad.IntentFactory.getInstance().isEntryAvailable()) {
            moreList.add(new y6.d_2(hostContext.getString(2131756408), Boolean.FALSE, g.a_2.b(hostContext, 2131233518), false, true, 2131756408));
        }

        // Horizontal offset in dp: 10 for RTL, -118 for LTR.
        int listWidth;
        if (LayoutDirectionUtils.isRtl()) {
            listWidth = 10;
        } else {
            listWidth = -118;
        }
        moreMenuPopup = new VListPopupWindow(activity);
        moreMenuPopup.I0(moreList);
        moreMenuPopup.setAnchorView(anchorView);
        moreMenuPopup.setVerticalOffset(DisplayUtils.dpToPx(activity, 12));
        moreMenuPopup.setHorizontalOffset(DisplayUtils.dpToPx(activity, listWidth));
        moreMenuPopup.setAnimationStyle(2131821681);
        moreMenuPopup.setBackgroundDrawable(activity.getDrawable(2131234150));
        moreMenuPopup.setModal(true);
        // Dismissing the popup clears the more button's selected state.
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.getMoreBtn().setIsSelected(false);
            }
        });
        View contentView = LayoutInflater.from(hostContext)
                .inflate(2131493123, (ViewGroup) null);
        // Popup width is the widest template row, measured once per entry of moreMenuTitles with
        // an unspecified spec. An empty array gives width 0.
        int maxItemWidth = 0;
        String[] menuTitles = this.moreMenuTitles;
        for (final String str : menuTitles) {
            TextView textView = (TextView) contentView.findViewById(2131296358);
            ImageView imageView = (ImageView) contentView.findViewById(2131296357);
            imageView.setImageResource(2131233585);
            textView.setText(str);
            int widthMeasureSpec = 0;
            int heightMeasureSpec = 0;
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
            maxItemWidth = Math.max(maxItemWidth, contentView.getMeasuredWidth());
        }
        moreMenuPopup.setWidth(maxItemWidth);
        moreMenuPopup.setListSelector(hostContext.getResources().getDrawable(2131232866, activity.getTheme()));
        moreMenuPopup.setOnItemClickListener((adapterView, view, numValue, alarmDate01) ->
                onPopupItemClick(moreList, adapterView, view, numValue, alarmDate01));
    }

    private void initTemplateGrid() {
        // A ViewStub leaves the hierarchy after its first inflate, so this must run only once per
        // root view. A second call finds no stub.
        templateContainer = (LinearLayout) ((ViewStub) rootView.findViewById(2131297595)).inflate();
        templateContainer.setBackgroundColor(ListenerUtils.getSkinColor(noteDataManager.getNoteInfo().getSkin()));
        templateRecyclerView = (RoundRecyclerView) templateContainer.findViewById(2131297596);
        // Four-column grid. The container background follows the note's skin color.
        NotesGridLayoutManager layoutManager = new NotesGridLayoutManager(hostContext, 4);
        templateAdapter = new templategrid.TemplateGridAdapter(hostContext, templateData, layoutManager);
        templateRecyclerView.setLayoutManager(layoutManager);
        templateRecyclerView.setAdapter(templateAdapter);
    }

    private void clickSaveButton(View view) {
        contentRow.callOnClick();
    }

    private void scrollToRight() {
        if (toolbarScroll != null) {
            // 66 is View.FOCUS_RIGHT, so this scrolls to the right end of the toolbar.
            toolbarScroll.fullScroll(66);
        }
    }

    private void openRichTextInsert() {
        NoteLogger.d("PadEditNoteFragment", "openRichTextInsert exitTuya");
        exitTuya(false, null);
        showPopupMenu();
    }

    private void updateDividerColorTint() {
        TypedArray typedArray;
        int colorViewId = 0;

        // The eight button ids map to color indexes 1 to 8; any other id leaves index 0.
        switch (centerAlignBtnId) {
            case 2131297370:
                colorViewId = 1;
                break;
            case 2131297371:
                colorViewId = 2;
                break;
            case 2131297372:
                colorViewId = 3;
                break;
            case 2131297373:
                colorViewId = 4;
                break;
            case 2131297374:
                colorViewId = 5;
                break;
            case 2131297375:
                colorViewId = 6;
                break;
            case 2131297376:
                colorViewId = 7;
                break;
            case 2131297377:
                colorViewId = 8;
                break;
            default:
                break;
        }
        // Night mode reads a separate color array from day mode.
        if (DisplayUtils.sIsNightMode) {
            typedArray = hostContext.getResources().obtainTypedArray(2130903063);
        } else {
            typedArray = hostContext.getResources().obtainTypedArray(2130903062);
        }
        // defaultColor is used when the chosen index holds no color. The array is recycled right
        // after the read.
        int color = typedArray.getColor(colorViewId, defaultColor);
        typedArray.recycle();
        Drawable tintDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(hostContext.getResources().getDrawable(2131233423));
        tintDrawable.setTint(color);
        fontColorButton.setImageDrawable(tintDrawable);
    }

    private void setPanelVisibility(final View operationPanel, final View panelArrow, final View view) {
        if (null == operationPanel || null == panelArrow) {
            NoteLogger.w("PadEditNoteFragment", "setPanelVisibility view is null, return");
            return;
        }
        ViewGroup.LayoutParams lp = operationPanel.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        operationPanel.setLayoutParams(lp);

        final int[] panelPos = new int[2];
        final int[] arrowPos = new int[2];
        final int footerHeight = BaseNoteFragment.getPanelOffset();
        final int offset = DisplayUtils.dpToPx(2.0F) + footerHeight;
        if (!ConfigLoader.isLoaded()) {
            ConfigLoader.load();
        }

        // 按钮位置
        ViewDependencyUtils.addDependency(view, operationPanel, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                // measure(0, 0) is an unspecified measure. It yields the panel's own width only
                // because the layout width was forced to WRAP_CONTENT above.
                operationPanel.measure(0, 0);
                // Centers the panel on the anchor. Example: rawX 400, measured width 300 and
                // padding start 16 give 400 - 150 + 16 = 266.
                panelPos[0] = rawX - operationPanel.getMeasuredWidth() / 2 + view.getPaddingStart();
            }
        });

        ViewDependencyUtils.addDependency(dependencyView, operationPanel, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                // Clamps the centered x. It is never left of the dependency's x minus padding and
                // never past the root's right edge (root 1000, width 300, x 800 becomes 700). If
                // it is still negative, it falls back to a fixed dimension minus padding.
                if (panelPos[0] < rawX - view.getPaddingStart()) {
                    panelPos[0] = rawX - view.getPaddingStart();
                }
                NoteLogger.d("PadEditNoteFragment", "<apply> dependencyX " + rawX + ", " + panelPos[0]);
                int[] tempLocation = new int[2];
                dependencyView.getLocationInWindow(tempLocation);
                int panelWidth = operationPanel.getMeasuredWidth();
                if (panelPos[0] + panelWidth > rootView.getWidth()) {
                    panelPos[0] = rootView.getWidth() - panelWidth;
                }
                if (panelPos[0] < 0) {
                    panelPos[0] = StringResUtils.getDimension(2131167329) - view.getPaddingStart();
                }
                view.setX(panelPos[0]);
            }
        });

        ViewDependencyUtils.addDependency(view, operationPanel, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                panelPos[1] = (rawY + dependencyView.getHeight()) - view.getPaddingTop() + footerHeight;
                view.setY(panelPos[1]);
            }
        });

        ViewDependencyUtils.addDependency(view, panelArrow, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                int dimensionPixelSize = hostContext.getResources().getDimensionPixelSize(2131167548);
                // Centers the arrow under the anchor and keeps it at 0 or to the right. Example:
                // rawX 400, anchor width 48 and arrow size 24 give 400 + 24 - 12 = 412.
                arrowPos[0] = Math.max(0, (rawX + (dependencyView.getWidth() / 2)) - (dimensionPixelSize / 2));
                view.setX(arrowPos[0]);
            }
        });

        ViewDependencyUtils.addDependency(view, panelArrow, new ViewDependencyUtils.DependencyListener() {
            @Override
            public void onDependencyChanged(View dependencyView, View view, int rawX, int rawY) {
                hostContext.getResources().getDimensionPixelSize(2131167547);
                // offset is footerHeight plus 2 dp, so the arrow sits 2 dp lower than the panel's
                // y above.
                arrowPos[1] = (rawY + dependencyView.getHeight()) - view.getPaddingTop() + offset;
                view.setY(arrowPos[1]);
            }
        });

        // Types 2 and 3 are LayoutTransition.APPEARING and DISAPPEARING. They are re-enabled on
        // every call because the swap branch below turns them off.
        layoutTransition.enableTransitionType(2);
        layoutTransition.enableTransitionType(3);
        // A tap while the panel is shown closes it. Any running animation is cancelled first, and
        // toolbar touches then go to rejectTouch.
        if (operationPanel.getVisibility() == View.VISIBLE) {

            if (panelAnimator != null && panelAnimator.isRunning()) {
                panelAnimator.cancel();
            }
            operationPanel.setVisibility(View.INVISIBLE);
            panelArrow.setVisibility(View.INVISIBLE);
            toolbarLayout.setOnTouchListener((v, event) -> rejectTouch(v, event));
            restoreToolbar();
            setViewsImportantForAccessibility(true);
            return;
        }
        if (findVisibleToolbar() == null) {
            // The pivot is the arrow position relative to the panel, so scaling grows out of the
            // arrow. It reads the arrays written by the dependency listeners; if those have not
            // run yet, both entries are 0.
            operationPanel.setPivotX(arrowPos[0] - panelPos[0]);
            operationPanel.setPivotY(arrowPos[1] - panelPos[1]);
            operationPanel.setVisibility(View.VISIBLE);
            panelArrow.setVisibility(View.VISIBLE);
            toolbarLayout.setOnTouchListener((v, event) -> acceptTouch(v, event));
        } else {
            // Another toolbar is already open, so the panel swaps in without appear/disappear
            // transitions. They are turned back on only when no visible layout is found.
            layoutTransition.disableTransitionType(2);
            layoutTransition.disableTransitionType(3);
            View visibleLayout = findVisibleLayout();
            if (visibleLayout == null) {
                operationPanel.setVisibility(View.VISIBLE);
                layoutTransition.enableTransitionType(2);
                layoutTransition.enableTransitionType(3);
            } else {
                final int oldHeight = visibleLayout.getHeight();
                final int oldWidth = visibleLayout.getWidth();
                NoteLogger.d("PadEditNoteFragment", "<setPanelVisibility> old width, height " + oldWidth + ", " + oldHeight);
                operationPanel.setVisibility(View.INVISIBLE);
                // The old size is captured before the panel hides, and the animation is posted so
                // it starts after this call returns.
                handler.post(() -> animatePanelVisibility(operationPanel, oldWidth, oldHeight, visibleLayout));
            }
            operationPanel.setScaleX(1.0f);
            operationPanel.setScaleY(1.0f);
            operationPanel.setAlpha(1.0f);
        }
    }
}
