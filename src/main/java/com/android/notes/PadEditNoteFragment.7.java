package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.paintingkit.ui.toolbar.PaintingToolbar;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.KeyboardUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.NotesNightImageView;
import com.android.notes.widget.NotesScaleTextView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.drag.TemplateDraggableButton;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.selection.VRadioButton;

import chooser.ChooserDialog;
import java.util.Calendar;

import pen.PenConfig;
import stylebutton.FontStyleButton;
import stylebutton.StyleDragListener;
import theme.ThemeManager;

/**
 * Pad便签编辑界面
 */
public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private static final String TAG = "PadEditNoteFragment";

    private Activity activity;
    /**
     * 标题view
     */
    private PadNotesEditTitleView titleView;

    private CustomRelativeLayout bottomContainer;

    private View anchorView;
    private View.OnClickListener mStyleClickListener;

    private int defaultColor;
    private VDivider dividerLine;
    private PaintingToolbar paintingToolbar;
    private LinearLayout headerBarLayout;
    private LinearLayout audioLayout;
    private NotesNightImageView leftArrowImage;
    private NotesNightImageView rightArrowImage;
    private AIPadRootView aiRootView;
    private ViewStub paintingToolbarStub;
    private StyleButton listButton;
    private StyleButton checklistButton;
    private StyleButton numberedListButton;
    private StyleButton mUnderlineStyleButton;
    private StyleButton boldButton;
    private StyleButton headingTwoButton;
    private StyleButton styleButton;
    private ImageButton backButton;
    private SeekBar fontSizeSeekBar;
    private ImageView fontLargeIcon;
    private ImageView fontSmallIcon;
    private NotesScaleTextView charCountView;
    private NotesScaleTextView reminderText;
    private ImageView editHistoryIcon;
    private ImageView anchorIcon;
    private ImageView iconF;
    private ViewStub contentStub;
    private boolean alignmentEnabled = true;
    private boolean alignmentAllowed = true;
    private Dialog alarmDialog;
    private Dialog deleteDialog;
    private boolean aiPanelFlag;
    private BroadcastReceiver encryptionReceiver;
    private PopupWindow popupWindow;
    private int currentPosition;


    /**
     * Fades the AI panel out while the edit area animates back, starting after 250 ms and running
     * for 350 ms, so the cleanup below happens about 600 ms after the call.
     */
    private void hideAiPanel(final boolean isTitle, int type) {
        // Captured before the fade starts; the end callback must use the selection state from
        // before the panel hid, not the state after the animations finish.
        final boolean isSelection = contentEdit.hasSelection();//隐藏前记录正文的选中状态
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(aiRootView, "alpha", 1f, 0f);
        alpha2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The flag is cleared first so that refreshEditState and the later update calls
                // already treat the panel as closed.
                aiPanelFlag = false;
                refreshEditState();
                aiRootView.setVisibility(View.GONE);

                // The controller receives the pre-hide selection flag plus isTitle and type; the
                // panel is reset only after that, so the controller still sees its contents.
                getAiController().onAiPanelHidden(aiRootView, isSelection, isTitle, type);
                getAiRootView().reset();

                updateDividerVisibility();
                updateKeyboardState();
                titleView.setAiState(false);
            }
        });
        animatorSet.setInterpolator(aiRootView.panelInterpolator);
        animatorSet.setDuration(350L);
        animatorSet.playTogether(alpha2, createEditAnimatorSet(false));
        animatorSet.setStartDelay(250L);
        animatorSet.start();
    }

    /**
     * 延迟加载toolbar;
     */
    private void initPaintingToolbar() {
        // A ViewStub can be inflated only once; a second inflate throws, so this null check is
        // what keeps the inflation to a single call.
        if (paintingToolbar == null) {
            paintingToolbarStub.inflate();
            // These ids exist in the hierarchy only after the stub has inflated.
            paintingToolbar = (PaintingToolbar) rootView.findViewById(2131298463);
            dividerLine = (VDivider) rootView.findViewById(2131298464);
            paintingToolbar.setNormalNoteUseNightMode(ListenerUtils.isNightStyle(ThemeManager.getCurrentStyle()));
            paintingToolbar.setPageType(2);

            // Night mode and page type are set before initToolbar so the toolbar is built with
            // them.
            paintingToolbar.initToolbar();
            //是否开启笔手写；
            PenConfig opt = PenConfig.getInstance();
            // The pen-only option is read from the display setting once, when the toolbar is first
            // created.
            opt.setOnlyPenEnabled(DisplayUtils.isOnlyPenGraffitiEnable(activity));
            updateTopButtonsStyle2();
        }
    }

    /**
     * Used as a click listener so taps are swallowed instead of reaching the views behind.
     */
    private static void consumeClick(View v) {
        // 仅消费点击事件，不做处理
    }

    /**
     * Recursively enables or disables every descendant. Nested groups only get setEnabled; leaf
     * views also get alpha 1 or 0.3. A null group returns without changing alignmentAllowed.
     */
    private void setChildrenEnabled(ViewGroup group, boolean enabled) {
        if (group == null) {
            return;
        }

        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setEnabled(enabled);
                setChildrenEnabled((ViewGroup) child, enabled);
            } else {
                // The continue also skips the alpha change, so this button keeps both its enabled
                // state and its look while the title has focus.
                if (enabled && child.getId() == 2131297137 && titleEdit != null
                        && titleEdit.isFocused()) {
                    //编辑标题时该按钮状态不变
                    continue;
                }

                // On enabling, this button follows alignmentEnabled instead of the requested
                // value.
                if (enabled && child.getId() == 2131297141) {
                    child.setEnabled(alignmentEnabled);
                    child.setAlpha(alignmentEnabled ? 1f : 0.3f);
                } else {
                    child.setEnabled(enabled);
                    child.setAlpha(enabled ? 1f : 0.3f);
                }
            }
        }

        // Written at every recursion level, always with the same value.
        alignmentAllowed = enabled;
    }

    /**
     * Moves the cursor to the end of the content only when the activity is ready and the TuYa
     * button exists and is not selected; any missing view skips the move silently.
     */
    private void moveCursorToEndIfNeeded() {
        if (isActivityReady()) {
            if (titleView != null && titleView.getTuYaBtn() != null
                    && !titleView.getTuYaBtn().isSelected()) {
                if (contentEdit != null) {
                    moveCursor(contentEdit.length(), true, false, false);
                }
            }
        }
    }

    private void onResetClick(View view) {
        undoIfAvailable();
        hideToolbarPopup();
    }

    private void onTuyaClick(View view) {
        tryHideOverlay();
        hideToolbarPopup();
    }

    /**
     * Style 9 selects a separate color pair for the reminder and character count. Views that do
     * not exist yet are skipped.
     */
    private void applyTextColors(int style) {
        if (contentEdit != null) {
            contentEdit.setTextColor(ListenerUtils.getContentColor(style));
        }
        if (reminderText != null) {
            if (style == 9) {
                reminderText.setTextColor(getResources().getColor(2131101194));
            } else {
                reminderText.setTextColor(getResources().getColor(2131099940));
            }
        }
        if (charCountView != null) {
            if (style == 9) {
                charCountView.setTextColor(getResources().getColor(2131101194));
            } else {
                charCountView.setTextColor(getResources().getColor(2131099940));
            }
        }
        if (titleEdit != null) {
            titleEdit.setTextColor(ListenerUtils.getTitleColor(style));
        }
    }

    /**
     * Same pattern as applyTextColors: style 9 picks the alternate resource for each view, and
     * null views are skipped.
     */
    private void applyHintAndIconColors(int style) {
        if (titleEdit != null) {
            if (style == 9) {
                titleEdit.setHintTextColor(mContext.getResources().getColor(2131101191));
            } else {
                titleEdit.setHintTextColor(mContext.getResources().getColor(2131100087));
            }
        }
        if (dateText != null) {
            dateText.setTextColor(ListenerUtils.getInfoColor(style));
        }
        if (timeText != null) {
            timeText.setTextColor(ListenerUtils.getInfoColor(style));
        }
        if (remindText != null) {
            if (style == 9) {
                remindText.setTextColor(mContext.getResources().getColor(2131101113));
            } else {
                remindText.setTextColor(mContext.getResources().getColor(2131101116));
            }
        }
        if (summaryText != null) {
            if (style == 9) {
                summaryText.setTextColor(mContext.getResources().getColor(2131101113));
            } else {
                summaryText.setTextColor(mContext.getResources().getColor(2131101116));
            }
        }
        if (headerBarLayout != null) {
            if (style == 9) {
                headerBarLayout.setBackgroundResource(2131232677);
            } else {
                headerBarLayout.setBackgroundResource(2131232676);
            }
        }
        if (audioLayout != null) {
            if (style == 9) {
                audioLayout.setBackgroundResource(2131232677);
            } else {
                audioLayout.setBackgroundResource(2131232676);
            }
        }
        if (leftArrowImage != null) {
            if (style == 9) {
                leftArrowImage.setImageResource(2131233255);
            } else {
                leftArrowImage.setImageResource(2131233254);
            }
        }
        if (rightArrowImage != null) {
            if (style == 9) {
                rightArrowImage.setImageResource(2131233255);
            } else {
                rightArrowImage.setImageResource(2131233254);
            }
        }
    }

    private void openRichTextInsert2() {
        NoteLogger.debug(TAG, "openRichTextInsert exitTuya");
        // exitTuya runs before the menu is shown, so the menu opens outside TuYa mode.
        exitTuya(false, null);
        showMoreMenuDialog();
    }


    /**
     * Only title edits set a flag here. A null isTitleChanged throws when unboxed.
     */
    private void handleTextChanged(CharSequence s, Boolean isTitleChanged) {
        if (isTitleChanged) {
            setTitleChanged(true);
        }
    }

    private static void consumeTemplateClick(View ignored) {
        // 仅消费点击事件，不做处理
    }

    private void pickImageFromGallery() {
        String source_type = FeatureUnlockUtils.getPageType();
        // requestCode is set before any check, so it has already changed even when a check below
        // returns early.
        requestCode = 256;
        if (PermissionUtils.isCheckRequired() &&
                !PermissionUtils.hasPermission(activity)) {
            return;
        }

        if (!checkStorage(50, 20)) {
            return;
        }
        // The event is reported before canInsert, so attempts that canInsert rejects are still
        // counted.
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "3", "page_type", source_type);

        if (!canInsert(2)) {
            return;
        }

        if (isActivityReady()) {
            KeyboardUtils.hideKeyboard(activity);
            // The toolbar is hidden only when the host is a Notes activity.
            if (activity instanceof com.android.notes.Notes)
                ((com.android.notes.Notes) activity).setToolbarShown(false);
        }
        collapsePanels();
        // The current dialog is hidden before the picker opens over it.
        setDialogVisible(currentDialog, false);
        startImagePicker(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private void finishTitleThenRun(Runnable finalRunnable, boolean runNow) {
        if (titleView != null) {
            // performClick runs the finish button's listener synchronously, so the title is
            // finished before the runnable.
            titleView.getFinishTv().performClick();
        }
        // The runnable runs here only when runNow is false and the runnable is non-null.
        if (!runNow && finalRunnable != null) {
            finalRunnable.run();
        }
    }

    /**
     * Builds one StateListDrawable per button from color index i of attrArray; defaultColor is
     * used where that color is undefined. The checked state is added first because a
     * StateListDrawable uses the first state that matches.
     */
    private void applyRadioButtonDrawables(VRadioButton[] radioButtons, TypedArray attrArray, Context context, boolean isSelected) {
        for (int i = 0; i < radioButtons.length; i++) {
            StateListDrawable stateDrawable = new StateListDrawable();
            Drawable normalDrawable = createColorDot(attrArray.getColor(i, defaultColor));
            Drawable selectedDrawable = createTintedDrawable(attrArray.getColor(i, defaultColor), context, isSelected);
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
            stateDrawable.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);
            radioButtons[i].setVButtonDrawable(stateDrawable);
        }
    }

    /**
     * Inflates the alarm stub, so this may run only once per view hierarchy.
     */
    private void initAlarmViews() {
        alarmLayout = (LinearLayout) ((ViewStub) rootView.findViewById(2131298711)).inflate();
        alarmLayout.setBackgroundColor(ListenerUtils.getBackgroundColor(NoteConfig.getInstance().getNoteStyle()));
        alarmTimePicker = (BBKNoteAlarmTimePicker) rootView.findViewById(2131296633);
        alarmTimePicker.setShowLunar(false);

        alarmModeLayout = (LinearLayout) rootView.findViewById(2131296505);
        alarmModeText = (TextView) rootView.findViewById(2131296504);

        alarmTimePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));

        alarmCalendar = Calendar.getInstance();
        String  alarm_mode = NoteConfig.getInstance().getString("alarm_mode");
        // An empty or missing alarm_mode keeps the current alarmMode. A non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(alarm_mode)) {
            alarmMode = Integer.parseInt(alarm_mode);
        }

        if (NoteConfig.hasAlarm()) {
            alarmTime = NoteConfig.getInstance().getAlarmTime();
        } else {
            // -1 marks "no alarm", and the picker then starts at the current time.
            alarmTime = -1;
        }
        Time setTime = new Time();
        if (alarmTime == -1) {
            setTime.setToNow();
        } else {
            setTime.set(alarmTime);
        }

        // Time.month is zero-based (January is 0) and is passed on unchanged.
        alarmTimePicker.init(setTime.year, setTime.month, setTime.monthDay,
                setTime.hour, setTime.minute, this);

        View timePickerHeader = rootView.findViewById(2131297062);
        // Only the night color is set explicitly; switchNightmode runs in both modes.
        if (DisplayUtils.sIsNightMode) {
            timePickerHeader.setBackgroundColor(mContext.getResources().getColor(
                    2131099946, null));
        }
        DisplayUtils.switchNightmode(timePickerHeader, 0);

        alarmSetButton = (Button) rootView.findViewById(2131296756);
        alarmCancelButton = (Button) rootView.findViewById(2131296736);

        alarmSetButton.setOnClickListener(this);
        alarmCancelButton.setOnClickListener(this);

        // Without the platform signature the mode row is hidden and never gets a click listener.
        if (StaticUtils.isPlatFormSignature()) {
            alarmModeLayout.setOnClickListener(this);


            if (alarmMode == 1) {
                alarmModeText.setText(2131755353);
            } else {
                alarmModeText.setText(2131755351);
            }
        } else {
            alarmModeLayout.setVisibility(View.GONE);
        }

        alarmRightLayout = (RelativeLayout) rootView.findViewById(2131296629);
    }

    private void onRichTextClick(View view) {
        hideToolbarPopup();

        // Reported before the rich-text menu opens; immersive mode is turned off after it.
        FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "16");
        openRichTextInsert2();
        setImmersiveMode(false);
    }

    /**
     * Fades the history layout and its icon to 0 over 300 ms and then sets them to GONE so they
     * take no touches. Cancel ends in the same state as a normal end. Only editorHistoryLayout is
     * null-checked.
     */
    private void hideEditorHistory() {
        if (editorHistoryLayout != null) {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(editorHistoryLayout, "alpha", 1f, 0f);
            ObjectAnimator hideIconAnimator = ObjectAnimator.ofFloat(editHistoryIcon, "alpha", 1f, 0f);

            AnimatorSet visibleAnimator = new AnimatorSet();
            visibleAnimator.setInterpolator(new LinearInterpolator());
            visibleAnimator.setDuration(300L);
            visibleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    editorHistoryLayout.setAlpha(1f);
                    editHistoryIcon.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    editorHistoryLayout.setAlpha(0f);
                    editHistoryIcon.setAlpha(0f);
                    editorHistoryLayout.setVisibility(View.GONE);
                    editHistoryIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    editorHistoryLayout.setAlpha(0f);
                    editHistoryIcon.setAlpha(0f);
                    editorHistoryLayout.setVisibility(View.GONE);
                    editHistoryIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            visibleAnimator.playTogether(hideAnimator, hideIconAnimator);
            visibleAnimator.start();
        }
    }

    private void showEditorHistory() {
        // Skipped only when the layout is already visible at full alpha. A partly faded layout
        // restarts from alpha 0.
        if (editorHistoryLayout.getVisibility() != View.VISIBLE || editorHistoryLayout.getAlpha() != 1f) {
            NoteLogger.debug(TAG, "playEditorHistoryVisibleAnimator");
            ObjectAnimator visibleAnimator = ObjectAnimator.ofFloat(editorHistoryLayout, "alpha", 0f, 1f);
            ObjectAnimator visibleIconAnimator = ObjectAnimator.ofFloat(editHistoryIcon, "alpha", 0f, 1f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(300L);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    editorHistoryLayout.setAlpha(0f);
                    editHistoryIcon.setAlpha(0f);
                    editorHistoryLayout.setVisibility(View.VISIBLE);
                    editHistoryIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    editorHistoryLayout.setAlpha(1f);
                    editHistoryIcon.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled show leaves both views fully visible rather than half faded.
                    editorHistoryLayout.setAlpha(1f);
                    editHistoryIcon.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.playTogether(visibleAnimator, visibleIconAnimator);
            animatorSet.start();
        }
    }

    private void dismissDialogsAndPanels() {
        // Popups are dismissed first, then the delete and alarm dialogs.
        dismissAllPopups(0);
        dismissDialog(deleteDialog);
        dismissDialog(alarmDialog);
    }

    /**
     * Idempotent: the stub is looked up once, and an existing bottomContainer returns early
     * because the stub cannot inflate twice.
     */
    private void initTemplatePanel() {
        if (contentStub == null) {
            contentStub = (ViewStub) rootView.findViewById(2131297871);
        }

        if (bottomContainer != null) {
            return;
        }

        bottomContainer = (CustomRelativeLayout) contentStub.inflate();

        bottomContainer.setVisibilityListener(new CustomRelativeLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    // The anchor icon is dimmed while the template panel is visible.
                    anchorIcon.setAlpha(0.3f);
                } else {
                    anchorIcon.setAlpha(1f);
                }
            }
        });
        View templateTitle = bottomContainer.findViewById(2131297972);
        // The title swallows clicks so they do not fall through to the editor below.
        templateTitle.setOnClickListener(PadEditNoteFragment::consumeTemplateClick);

        TextView tvTemplateTitle = (TextView) bottomContainer.findViewById(2131299554);
        FontUtils.setFontWeight(tvTemplateTitle, FontUtils.FontWeight.LEGACY_W700);
        bottomContainer.findViewById(2131297470);

        // 模板按钮点击事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button given this listener must be a FontStyleButton, or this cast throws.
                int type = ((FontStyleButton) v).getType();
                NoteLogger.debug(TAG, "<onClick TemplateBtn> " + type);
                // Tracked before canInsert, so blocked inserts are still reported.
                reportTrackClick(type, false);
                if (!canInsert(5)) {
                    return;
                }
                int selectionStart = getCursorPosition();
                // When the cursor is not ready it is placed at the current position, so the
                // template has an insertion point.
                if (!isCursorReady()) {
                    moveCursor(selectionStart, true, false, false);
                }
                com.android.notes.templet.TemplateInserter.insert(type, contentEdit, editHelper);
                ((FontStyleButton) anchorIcon).setType(type);
                setViewsImportantForAccessibility(true);
            }
        };
        TemplateDraggableButton plan = (TemplateDraggableButton) bottomContainer.findViewById(2131299245);
        TemplateDraggableButton progress = (TemplateDraggableButton) bottomContainer.findViewById(2131299246);
        TemplateDraggableButton calendar = (TemplateDraggableButton) bottomContainer.findViewById(2131299247);
        TemplateDraggableButton webLink = (TemplateDraggableButton) bottomContainer.findViewById(2131299249);
        plan.setOnClickListener(onClickListener);
        progress.setOnClickListener(onClickListener);
        calendar.setOnClickListener(onClickListener);
        webLink.setOnClickListener(onClickListener);
        AccessibilityUtils.setClassName(plan, TextView.class);
        AccessibilityUtils.setClassName(progress, TextView.class);
        AccessibilityUtils.setClassName(calendar, TextView.class);
        AccessibilityUtils.setClassName(webLink, TextView.class);

        StyleDragListener mStyleDragListener = new StyleDragListener() {
            @Override
            public void onStyleDrag(FontStyleButton styleBtn) {
                int type = styleBtn.getType();
                ((FontStyleButton) (anchorIcon)).setType(type);
                if (FastClickUtils.isFastClick(this, 100L)) {
                    return;
                }
                PadEditNoteFragment.this.reportTrackClick(type, true);
            }
        };
        plan.setOnStyleDragListener(mStyleDragListener);
        progress.setOnStyleDragListener(mStyleDragListener);
        calendar.setOnStyleDragListener(mStyleDragListener);
        webLink.setOnStyleDragListener(mStyleDragListener);
    }

    /**
     * Inflates the style stub, so this runs once. mStyleClickListener must be assigned before the
     * call, because its value at this moment is what the buttons keep.
     */
    private void initStyleButtons() {
        styleButtonsLayout = (LinearLayout) ((ViewStub) rootView.findViewById(2131297420)).inflate();
        styleButtonsLayout.setBackgroundColor(ListenerUtils.getBackgroundColor(NoteConfig.getInstance().getNoteStyle()));
        boldButton = (StyleButton) styleButtonsLayout.findViewById(2131299091);
        headingTwoButton = (StyleButton) styleButtonsLayout.findViewById(2131299094);
        mUnderlineStyleButton = (StyleButton) styleButtonsLayout.findViewById(2131299097);
        listButton = (StyleButton) styleButtonsLayout.findViewById(2131299096);
        checklistButton = (StyleButton) styleButtonsLayout.findViewById(2131299092);
        numberedListButton = (StyleButton) styleButtonsLayout.findViewById(2131299095);
        // 无障碍对这两个控件的文字描述
        String a11yChecklistDescription = mContext.getResources().getString(2131756577) + "1";
        checklistButton.setContentDescription(a11yChecklistDescription);
        String a11yOrderListDescription = mContext.getResources().getString(2131756577) + "2";
        numberedListButton.setContentDescription(a11yOrderListDescription);

        styleButton = (StyleButton) styleButtonsLayout.findViewById(2131299093);
        backButton = (ImageButton) styleButtonsLayout.findViewById(2131296871);
        fontSmallIcon = (ImageView) styleButtonsLayout.findViewById(2131297397);
        fontLargeIcon = (ImageView) styleButtonsLayout.findViewById(2131297379);
        fontSizeSeekBar = (SeekBar) styleButtonsLayout.findViewById(2131298895);
        boldButton.setType(1);
        headingTwoButton.setType(2);
        mUnderlineStyleButton.setType(3);
        listButton.setType(4);
        checklistButton.setType(7);
        numberedListButton.setType(8);
        styleButton.setType(5);

        boldButton.setOnClickListener(mStyleClickListener);
        headingTwoButton.setOnClickListener(mStyleClickListener);
        mUnderlineStyleButton.setOnClickListener(mStyleClickListener);
        listButton.setOnClickListener(mStyleClickListener);
        checklistButton.setOnClickListener(mStyleClickListener);
        numberedListButton.setOnClickListener(mStyleClickListener);
        styleButton.setOnClickListener(mStyleClickListener);
        backButton.setOnClickListener(mStyleClickListener);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // Only user drags change the font size and mark the note changed; programmatic
                // progress updates are ignored.
                if (isFromUser) {
                    noteEditor.setFontSizeLevel(progress);
                    setContentChanged(true);
                    updateSaveButton(true);
                }
            }
        });

        int style = NoteConfig.getInstance().getNoteStyle();
        // Style 9 always gets night-mode buttons; styles 5 and 101 get them only when sIsNightMode
        // is set.
        if (9 == style || (5 == style && DisplayUtils.sIsNightMode)
                || (101 == style && DisplayUtils.sIsNightMode)) {
            boldButton.setNightMode(true);
            headingTwoButton.setNightMode(true);
            mUnderlineStyleButton.setNightMode(true);
            listButton.setNightMode(true);
            styleButton.setNightMode(true);
            checklistButton.setNightMode(true);
            numberedListButton.setNightMode(true);
            // There is no else branch, so the other styles keep the icons from the freshly
            // inflated layout.
            fontSmallIcon.setImageResource(2131233427);
            fontLargeIcon.setImageResource(2131233425);
        }
    }

}
