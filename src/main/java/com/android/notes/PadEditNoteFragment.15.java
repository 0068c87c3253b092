package com.android.notes;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.HandlerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.NightModeUtils;
import com.android.notes.utils.DeviceUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;

import chooser.ChooserDialog;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 便签编辑界面
 */
public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    // 所属 Activity
    private Activity activity;
    private RelativeLayout rootLayout;

    private LinearLayout toolbarLayout;

    private RelativeLayout alarmPanel;

    // 字体样式布局
    private CustomRelativeLayout fontStylePanel;
    private ViewStub fontStyleStub;

    private ViewStub contentStub;

    private SeekBar fontSizeSeekBar;
    /**
     * 字体默认入口
     */
    private View defaultFontView;
    /**
     * This marker is shown when the font type is 30.
     */
    private View fifthTabView;
    /**
     * This marker is shown when the font type is 31.
     */
    private View fontType31View;
    /**
     * 字体样式入口集合
     */
    private View[] fontItemViews;
    // 字体样式按钮图标资源
    private int[] buttonImageResIds;

    private PopupWindow popupWindow2;
    // AI 根视图
    private AIPadRootView aiRootView;
    private SymbolDraggableButton symbolButton;

    /**
     * When true, enterFullScreen only sets mIsPasting.
     */
    private boolean fullScreenBusy;
    private boolean mIsPasting;
    private BottomToolbar bottomToolbar;
    /**
     * This marker is shown when the font type is 33.
     */
    private View fontType33View;
    /**
     * This marker is shown when the font type is 34.
     */
    private View fontType34View;
    /**
     * This marker is shown when the font type is 32.
     */
    private View anchorView;

    // 标题
    private PadNotesEditTitleView titleView;
    protected RelativeLayout bottomLayout;
    /**
     * dismissPanelOnTouch cancels this animator before a panel is hidden.
     */
    private ValueAnimator panelAnimator;

    private View.OnClickListener clickListener;

    /**
     * The first call inflates the font style panel and wires its six buttons. Later calls only
     * refresh the marker of the current font type.
     */
    @Override
    protected void initFontStylePanel() {
        if (fontStyleStub == null) {
            fontStyleStub = contentContainer.findViewById(2131297868);
        }
        // Once the panel and all six marker views exist, this only refreshes which marker is
        // visible and returns, so the stub is never inflated twice.
        if(fontStylePanel!=null && fontItemViews!=null && Arrays.stream(fontItemViews).allMatch(p -> isNotNull(p))){
            hideViews(fontItemViews); // 恢复默认状态
            // 选中当前字体样式
            int currentFontType = fontStyleEntry.getFontType();
            // Type -1 shows the default marker and types 30 to 34 each show their own marker. Any
            // other type leaves every marker hidden after hideViews.
            if (currentFontType != -1) {
                switch (currentFontType) {
                    case 30:
                        fifthTabView.setVisibility(View.VISIBLE);
                        break;
                    case 31:
                        fontType31View.setVisibility(View.VISIBLE);
                        break;
                    case 32:
                        anchorView.setVisibility(View.VISIBLE);
                        break;
                    case 33:
                        fontType33View.setVisibility(View.VISIBLE);
                        break;
                    case 34:
                        fontType34View.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                defaultFontView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // If the panel exists but a marker view is missing, return instead of inflating, because a
        // ViewStub can be inflated only once.
        if (fontStylePanel != null) {
            return;
        }
        fontStylePanel = (CustomRelativeLayout) fontStyleStub.inflate();
        fontStylePanel.setVisibilityListener(new CustomRelativeLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The entry is dimmed to 0.3 while the panel is visible and returns to 1 for any
                // other visibility.
                if (visibility == View.VISIBLE) {
                    fontStyleEntry.setAlpha(0.3f);
                } else {
                    fontStyleEntry.setAlpha(1f);
                }
            }
        });

        View emptySpace = fontStylePanel.findViewById(2131297969);
        // Setting a click listener makes this view clickable, so taps on the blank area are
        // consumed here instead of reaching views underneath.
        emptySpace.setOnClickListener(view -> noOpView(view));

        FontUtils.setFontWeight(fontStylePanel.findViewById(2131299554),
                FontUtils.FontWeight.LEGACY_W700);
        fontStylePanel.findViewById(2131299278).setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        final NewFontStyleDraggableButton btn1 = fontStylePanel.findViewById(2131297406);
        final NewFontStyleDraggableButton btn2 = fontStylePanel.findViewById(2131297408);
        final NewFontStyleDraggableButton btn3 = fontStylePanel.findViewById(2131297410);
        final NewFontStyleDraggableButton btn4 = fontStylePanel.findViewById(2131297412);
        final NewFontStyleDraggableButton btn5 = fontStylePanel.findViewById(2131297414);
        final NewFontStyleDraggableButton btn6 = fontStylePanel.findViewById(2131297416);
        fontStyleButtons = new NewFontStyleDraggableButton[]{btn1, btn2, btn3, btn4, btn5, btn6};

        DisplayUtils.switchNightmode(btn1, 0);
        DisplayUtils.switchNightmode(btn2, 0);
        DisplayUtils.switchNightmode(btn3, 0);
        DisplayUtils.switchNightmode(btn4, 0);
        DisplayUtils.switchNightmode(btn5, 0);
        DisplayUtils.switchNightmode(btn6, 0);

        // 无障碍播报
        AccessibilityUtils.setClassName(btn1, TextView.class);
        AccessibilityUtils.setClassName(btn2, TextView.class);
        AccessibilityUtils.setClassName(btn3, TextView.class);
        AccessibilityUtils.setClassName(btn4, TextView.class);
        AccessibilityUtils.setClassName(btn5, TextView.class);
        AccessibilityUtils.setClassName(btn6, TextView.class);

        anchorView = fontStylePanel.findViewById(2131297407);
        fontType33View = fontStylePanel.findViewById(2131297409);
        fontType34View = fontStylePanel.findViewById(2131297411);
        fontType31View = fontStylePanel.findViewById(2131297413);
        fifthTabView = fontStylePanel.findViewById(2131297415);
        defaultFontView = fontStylePanel.findViewById(2131297417);

        // hideViews resets this array and the drag listener passes it on, so it must hold all six
        // markers. The check above requires every entry to be non-null.
        fontItemViews = new View[]{anchorView,
                fontType33View, fontType34View, fontType31View,
                fifthTabView, defaultFontView};

        // buttonImageResIds must hold at least six entries, in the same order as btn1 to btn6.
        btn1.setImageResource(buttonImageResIds[0]);
        btn2.setImageResource(buttonImageResIds[1]);
        btn3.setImageResource(buttonImageResIds[2]);
        btn4.setImageResource(buttonImageResIds[3]);
        btn5.setImageResource(buttonImageResIds[4]);
        btn6.setImageResource(buttonImageResIds[5]);

        // All six buttons share this listener. Clicks from other view types are ignored, and
        // isClickAllowed(1) throttles repeats.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof NewFontStyleDraggableButton) {
                    // 检测是否为有效点击
                    if (!isClickAllowed(1)) {
                        return;
                    }
                    showAlignmentView(v.getId());
                    NewFontStyleDraggableButton fontStyleBtn = (NewFontStyleDraggableButton) v;
                    int fontStyleType = fontStyleBtn.getType();
                    NoteLogger.d("PadEditNoteFragment", "<onClick fontStyleBtn> " + fontStyleType);
                    reportBottomButtonClick(fontStyleType, false);
                    // 更新字体样式
                    fontStyleEntry.setFontTypeAndUpdate(fontStyleType);
                    if (paragraphSelectMode) {
                        for (NotesParagraphSpan paragraphSpan : selectedParagraphSpans.values()) {
                            // Only paragraphs of type 0 get the style, and null entries are
                            // skipped. Each range is selected through spanManager before the style
                            // is applied to it.
                            if (paragraphSpan == null || paragraphSpan.getParaType() != 0) {
                                continue;
                            }
                            int from = paragraphSpan.getScope(editText.getEditableText()).x;
                            int to = paragraphSpan.getScope(editText.getEditableText()).y;
                            spanManager.selectRange(from, to);
                            FontStyleSpanHelper.applyToParagraph(editText, fontStyleBtn);
                        }
                    } else {
                        // In view mode the editor first enters edit mode and puts the caret at the
                        // end, so the style is applied at the end of the text.
                        if ("view".equals(editMode)) {
                            int length = editText.getEditableText().toString().trim().length();
                            enterEditMode(length, true, true, true);
                            editText.setSelection(editText.length());
                        }
                        prepareFontStyleChange();
                        FontStyleSpanHelper.applyToInput(editText, fontStyleBtn);
                    }
                    // 标记内容已修改
                    noteController.getNoteInfo().setModified(true);
                    onFontStyleApplied();
                }
            }
        };
        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btn4.setOnClickListener(listener);
        btn5.setOnClickListener(listener);
        btn6.setOnClickListener(listener);
        styledrag.OnStyleDragListener styleDragListener = new styledrag.OnStyleDragListener() {
            @Override
            public void onDragEnd(styledrag.FontStyleButton button, boolean isFingerDownTriggered) {
                updateFontButtonAlpha(button, fontItemViews, 1.0f);
            }

            @Override
            public void onDragStart(styledrag.FontStyleButton button) {
                // The font type is updated before reporting and the mode switch, so the drag
                // starts with the new type.
                int fontStyleType = button.getType();
                fontStyleEntry.setFontTypeAndUpdate(fontStyleType); // 更新字体样式
                // The drag is reported only when FastClickUtils does not flag it within 100 ms.
                if (!FastClickUtils.isFastClick(this, 100L)) {
                    reportBottomButtonClick(fontStyleType, true);
                }
                if ("view".equals(editMode)) {
                    switchToEditMode(false, true);
                }
                // Alpha 0.3 set here is reset to 1.0 in onDragEnd, so the two calls must stay
                // paired.
                updateFontButtonAlpha(button, fontItemViews, 0.3f);
            }
        };
        btn1.setOnStyleDragListener(styleDragListener);
        btn2.setOnStyleDragListener(styleDragListener);
        btn3.setOnStyleDragListener(styleDragListener);
        btn4.setOnStyleDragListener(styleDragListener);
        btn5.setOnStyleDragListener(styleDragListener);
        btn6.setOnStyleDragListener(styleDragListener);

        // Only the first four buttons follow pen support. btn5 and btn6 keep the visibility they
        // were inflated with.
        boolean hasPenFeature = DeviceUtils.isPenSupported();
        int visibility = hasPenFeature ? View.VISIBLE : View.GONE;
        btn1.setVisibility(visibility);
        btn2.setVisibility(visibility);
        btn3.setVisibility(visibility);
        btn4.setVisibility(visibility);

        setViewsImportantForAccessibility(true);
    }

    @Override
    protected void updateLayoutVisibility() {
        initSecondaryLayout();
        hideInputPanels();
        // 当面板不在最顶层时, 将其置于最顶层.
        if (contentContainer != null && contentContainer.indexOfChild(alarmPanel)
                != contentContainer.getChildCount() - 1) {
            alarmPanel.bringToFront();
        }
        rootLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        dismissDialogsAndPanels();
        alarmPanel.setVisibility(View.VISIBLE);
        // Immersive mode and a hidden bottom bar apply only when encryption is enabled, the
        // activity is not in multi-window and no sync is running. Otherwise the bottom bar is
        // shown.
        if (encryption.PassEncryptionSettings.getInstance().isEnabled() && !ResponsiveUtils.isInMultiWindow(getActivity())
                && !isSyncing()) {
            setImmersiveMode(true);
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReminderUpdated(long[] nli, long alertTime, String remindStr) {
        super.onReminderUpdated(nli, alertTime, remindStr);
        // Non-positive note ids skip the cached note info update entirely.
        if (noteId > 0L) {
            // Only the first id equal to noteId updates the cached note info. nli must be non-null
            // when noteId is positive, and an empty array changes nothing.
            for (int i = 0; i < nli.length; i++) {
                if (nli[i] == noteId && noteController.getNoteInfo() != null) {
                    noteController.getNoteInfo().setAlarmTime(alertTime);
                    noteController.getNoteInfo().setAlarmText(remindStr);
                    return;
                }
            }
        }
    }

    public void dismissPanelOnTouch(int action, MotionEvent ev, boolean
            refreshSpan) {
        // This runs on ACTION_DOWN, or whenever refreshSpan is true regardless of the event.
        if (((ev != null) && (ev.getAction() == MotionEvent.ACTION_DOWN)) || refreshSpan) {
            if (findVisibleLayout() != null) {
                // Cancelling first stops the animator from acting on the panel after it is hidden.
                if (null != panelAnimator && panelAnimator.isRunning()) {
                    panelAnimator.cancel();
                }
                findVisibleLayout().setVisibility(View.INVISIBLE);

                View visibleToolbar = findVisibleToolbar();
                if (null != visibleToolbar) {
                    visibleToolbar.setVisibility(View.GONE);
                }

                // After the panel is hidden, touches on the toolbar layout go to forwardTouch.
                toolbarLayout.setOnTouchListener((view, ev1) -> forwardTouch(view, ev1));
                onPanelHidden();
            }
        }
        // Accessibility importance is restored on every call, whether or not a panel was hidden.
        setViewsImportantForAccessibility(true);
    }

    /**
     * Each call rebuilds both style item lists and creates a new picker dialog.
     */
    protected void setupStyleMenus(int shadow, int paddingBottom) {
        // Shadow values above 100 switch the dialog to custom style.
        customStyle = shadow > 100;
        // Existing lists are cleared and refilled rather than replaced, so any other holder of the
        // same list sees the new items.
        if (topStyleItems == null) {
            topStyleItems = new ArrayList<>();
        } else {
            topStyleItems.clear();
        }
        // 区分夜间模式和日间模式
        if (NightModeUtils.isNightMode(context)) {
            topStyleItems.add(new styleitem.StyleItem(2131232955,
                    2131232956, false,
                    101,
                    shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        } else {
            topStyleItems.add(new styleitem.StyleItem(2131232967, 2131232968,
                    false, 101,
                    shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        }
        topStyleItems.add(new styleitem.StyleItem(2131232960,
                2131232961,
                false, 102,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        topStyleItems.add(new styleitem.StyleItem(2131232971,
                2131232972,
                false, 103,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        topStyleItems.add(new styleitem.StyleItem(2131232964,
                2131232965,
                false, 104,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        topStyleItems.add(new styleitem.StyleItem(2131232958,
                2131232959,
                false, 105,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        if (segmentStyleItems == null) {
            segmentStyleItems = new ArrayList<>();
        } else {
            segmentStyleItems.clear();
        }
        // Items are listed in this order, not sorted by their values (3, 1, 4, 8, 6, ...).
        segmentStyleItems.add(new styleitem.StyleItem(2131232208,
                2131232209,
                false,
                3,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232229,
                2131232230,
                false, 1,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232191,
                2131232192,
                false, 4,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232220,
                2131232221,
                false,
                8,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232214,
                2131232215,
                false,
                6,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232217,
                2131232218,
                false, 7,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232223,
                2131232224,
                false,
                10,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232211,
                2131232212,
                false,
                9,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232185,
                2131232186,
                false,
                12,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232182,
                2131232183,
                false,
                13,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232188,
                2131232189,
                false,
                14,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        segmentStyleItems.add(new styleitem.StyleItem(2131232179,
                2131232180,
                false,
                15,
                shadow, (v, shouldSetCheckedState) -> onSkinChanged(v, shouldSetCheckedState)));
        styleDialog = new styledialog.StylePickerDialog(activity, segmentStyleItems
                , topStyleItems, this::onTopStyleChanged,
                this::onSegmentStyleChanged,
                this::onStyleDialogShow,
                this::onStyleDialogHide,
                contentContainer);
        styleDialog.setBottomPadding(paddingBottom);
        styleDialog.setSelectedStyle(toStyleValue(noteController.getNoteInfo().getStyle()));
        styleDialog.setCustomStyle(customStyle);
        styleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The value is "0" when the style was left unchanged and "1" when it was changed.
                String jsonLayoutName = initialStyle == currentStyle ? "0" : "1";
                FeatureUnlockUtils.reportEvent("040|69|1|14",
                        true,
                        "style", String.valueOf(currentStyle), // 修改后的样式
                        "if_modify", jsonLayoutName // 是否修改了样式
                );
            }
        });
    }

    public void enterFullScreen(boolean isMain) {
        // While fullScreenBusy is set, only mIsPasting is flagged and both the focus handling and
        // the delayed restore are skipped. The log line below runs in both cases.
        if (fullScreenBusy) {
            mIsPasting = true;
        } else {
            onHasFocusChanged(isMain);
            // 延迟 500ms 执行
            HandlerUtils.postDelayed(this::restoreEditorPanel,
                    500);
        }
        NoteLogger.d("PadEditNoteFragment", "performEnterFullScreen(), [smart-wake] set perform enter");
    }

    @Override
    public boolean exitTuya(boolean needSave, Runnable performNext) {
        NoteLogger.d("PadEditNoteFragment", "exitTuya");
        return super.exitTuya(needSave, performNext);
    }

    public void createAIPanel(int from) {
        if (aiRootView != null) {
            NoteLogger.d("PadEditNoteFragment", "createAI panelState = " + aiRootView.getPanelState()
                    + ";from = " + from);
            // Only panel state 0 lets the panel open again. With no aiRootView yet, the panel
            // always opens.
            if (aiRootView.getPanelState() != 0) {
                return;
            }
        }
        if (paragraphSelectMode) {
            switchParagraphSelectMode(false, false);
        }
        hideSideViews();
        if ("view".equals(editMode)) {
            enterEditMode(0, true, false, false);
            // The whole text is selected except one trailing newline. For example, "ab\n" (length
            // 3) selects 0 to 2, and "ab" also selects 0 to 2.
            if (editText.length() > 0 && editText.getText().toString().endsWith("\n")) {
                editText.setSelection(0, editText.length() - 1);
            } else {
                editText.setSelection(0, editText.length());
            }
        }
        aiassist.AiPanelManager.getInstance().openPanel(from);
    }
}
