package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.paintingkit.ui.toolbar.PaintingToolbar;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DrawableUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LayoutDirectionUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.SharedPreferencesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StringResUtils;
import com.android.notes.utils.ViewLayoutUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.NotesLineBackgroundSpan;
import com.android.notes.widget.NotesScaleTextView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.TextViewNumber;
import com.android.notes.widget.VoiceAnimatedView;
import com.android.notes.widget.WidgetConfig;
import com.android.notes.widget.ai.AIPadRootView;
import com.android.notes.widget.ai.AIRootController;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.DividerDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.widget.button.VButton;

import chooser.ChooserDialog;

import eventbus.EventBus;
import helper.ColorHelper;
import lifecycle.NoteLifecycleTracker;
import menu.MenuAdapter;
import push.PushSyncEvent;
import style.FontStyleButton;
import style.OnStyleDragListener;
import subscribe.PushSyncSubscriber;
import sync.SyncEvent;
import sync.SyncEventBus;
import toolbar.ToolbarHelper;

/**
 * Pad editing screen for a note. It handles clicks, alarm time selection and chooser results, and
 * manages the toolbar, panels and AI view around the editor.
 */
public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private Activity activity;
    private AIPadRootView aiRootView;
    private BottomToolbar bottomToolbar;
    private PopupWindow popupWindow;
    private CustomRelativeLayout dividerPanel;
    private ToolbarHelper backgroundTaskRunner;
    private MenuAdapter menuAdapter;
    private ColorHelper mScreenShotHelper;
    private WidgetConfig mCommandHelper;

    private ImageView backIcon;
    private VButton actionButton;
    protected RelativeLayout bottomLayout;
    private CustomRelativeLayout bottomContainer;
    private ViewStub dividerPanelStub, layoutStub;
    private RelativeLayout alarmPanel;
    private FrameLayout contentContainer;
    private CharacterStyleDraggableButton italicButton;
    private HorizontalScrollView toolbarScroll;
    private SymbolDraggableButton symbolButton;
    private CharacterStyleDraggableButton characterStyleButton;
    private PadNotesEditTitleView titleView;
    private ViewGroup highlightContainer;
    private NotesScaleTextView scaleTextView;
    private SeekBar fontSizeSeekBar;
    private View anchorView;
    private float scaleValue = 0.0F;
    private View.OnClickListener buttonClickListener;

    private PaintingToolbar paintingToolbar;

    @Override
    public void refreshDialogState() {
        if (popupDialog != null && popupDialog.isShowing()) {
            // Modes 1 and 2 make the open menu read-only. Nothing changes unless the popup dialog
            // is showing.
            if (modeManager.getMode() == 1 || modeManager.getMode() == 2) {
                menuAdapter.setEditable(false);
            } else {
                menuAdapter.setEditable(true);
            }
        }
    }

    @PushSyncSubscriber
    @EventBus.EventSubscribe(scheduler = 5)
    public void receivePushSyncEvent(final PushSyncEvent message) {
        onPushSyncEvent(message);
    }

    @PushSyncSubscriber
    @SyncEventBus.Subscribe(scheduler = 5)
    public void receiveSyncEvent(final SyncEvent message) {
        onSyncEvent(message);
    }

    @Override
    public void scrollToEndRtl() {
        // Runs only in RTL and once the toolbar scroll view exists. FOCUS_RIGHT moves to the right
        // edge.
        if (DisplayUtils.isRtl() && this.toolbarScroll != null) {
            this.toolbarScroll.fullScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    protected void initSkinButtons() {
        colorPanel = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.skin_button_container_stub)).inflate();
        colorPanel.setBackgroundColor(ListenerUtils.getSkinColor(noteDataManager.getCurrentNote().getSkinId()));

        colorButton7 = colorPanel.findViewById(R.id.textColorBlue);
        // Each description is the text_pen string with the button number appended directly, for
        // example the blue button gets that string followed by 7.
        String blueLabel = context.getString(R.string.text_pen) + 7;
        colorButton7.setContentDescription(blueLabel);

        colorButton1 = colorPanel.findViewById(R.id.textColorBlack);
        String blackLabel = context.getString(R.string.text_pen) + 1;
        colorButton1.setContentDescription(blackLabel);

        colorButton8 = colorPanel.findViewById(R.id.textColorRed);
        String redLabel = context.getString(R.string.text_pen) + 8;
        colorButton8.setContentDescription(redLabel);

        colorButton9 = colorPanel.findViewById(R.id.textColorOrange);
        String orangeLabel = context.getString(R.string.text_pen) + 9;
        colorButton9.setContentDescription(orangeLabel);

        colorButton2 = colorPanel.findViewById(R.id.textColorRedPink);
        String bluePurpleLabel = context.getString(R.string.text_pen) + 2;
        colorButton2.setContentDescription(bluePurpleLabel);

        colorButton3 = colorPanel.findViewById(R.id.textColorRoseRed);
        String bluePurple2Label = context.getString(R.string.text_pen) + 3;
        colorButton3.setContentDescription(bluePurple2Label);

        colorButton4 = colorPanel.findViewById(R.id.textColorPurple);
        String greenLabel = context.getString(R.string.text_pen) + 4;
        colorButton4.setContentDescription(greenLabel);

        colorButton5 = colorPanel.findViewById(R.id.textColorPursplePink);
        String greenBlueLabel = context.getString(R.string.text_pen) + 5;
        colorButton5.setContentDescription(greenBlueLabel);

        colorButton6 = colorPanel.findViewById(R.id.textColorGreen);
        String grayLabel = context.getString(R.string.text_pen) + 6;
        colorButton6.setContentDescription(grayLabel);

        colorButton10 = colorPanel.findViewById(R.id.textColorGray);
        String purpleLabel = context.getString(R.string.text_pen) + 10;
        colorButton10.setContentDescription(purpleLabel);

        colorButton11 = colorPanel.findViewById(R.id.textColorSeaGreen);
        String purplePinkLabel = context.getString(R.string.text_pen) + 11;
        colorButton11.setContentDescription(purplePinkLabel);

        colorButton12 = colorPanel.findViewById(R.id.textColorOlive);
        String textColorOliveLabel = context.getString(R.string.text_pen) + 12;
        colorButton12.setContentDescription(textColorOliveLabel);

        colorButton13 = colorPanel.findViewById(R.id.textColorDarkRed);
        String textColorDarkRedLabel = context.getString(R.string.text_pen) + 13;
        colorButton13.setContentDescription(textColorDarkRedLabel);

        colorButton14 = colorPanel.findViewById(R.id.textColorTouden);
        String textColorToudenLabel = context.getString(R.string.text_pen) + 14;
        colorButton14.setContentDescription(textColorToudenLabel);

        // The type values do not follow the button numbers: button 7 is type 1 and button 1 is
        // type 5. They must be set before updateColorButtonsState reads them.
        colorButton7.setType(1);
        colorButton1.setType(5);
        colorButton8.setType(3);
        colorButton9.setType(4);
        colorButton2.setType(6);
        colorButton3.setType(7);
        colorButton4.setType(8);
        colorButton5.setType(9);
        colorButton6.setType(10);
        colorButton10.setType(11);
        colorButton11.setType(12);
        colorButton12.setType(13);
        colorButton13.setType(14);
        colorButton14.setType(15);
        // Selection state is refreshed before click listeners are attached, so no click can run
        // against unset types.
        updateColorButtonsState();

        colorButton7.setOnClickListener(buttonClickListener);
        colorButton8.setOnClickListener(buttonClickListener);
        colorButton9.setOnClickListener(buttonClickListener);
        colorButton1.setOnClickListener(buttonClickListener);
        colorButton2.setOnClickListener(buttonClickListener);
        colorButton3.setOnClickListener(buttonClickListener);
        colorButton4.setOnClickListener(buttonClickListener);
        colorButton5.setOnClickListener(buttonClickListener);
        colorButton6.setOnClickListener(buttonClickListener);
        colorButton10.setOnClickListener(buttonClickListener);
        colorButton11.setOnClickListener(buttonClickListener);
        colorButton12.setOnClickListener(buttonClickListener);
        colorButton13.setOnClickListener(buttonClickListener);
        colorButton14.setOnClickListener(buttonClickListener);
        DisplayUtils.switchNightmode(colorPanel, 0);
    }

    @Override
    protected void updateAlarmMode(boolean save) {
        if (noteDataManager.hasAlarm()) {
            // Saving also closes every popup and restores the layout, so the alarm panel does not
            // stay open over the note.
            if (save) {
                saveAlarm();
                dismissAllPopups(0);
                resetLayoutState();
            } else {
                this.alarmTime = noteDataManager.getCurrentNote().getAlarmTime();
                String alarmModeString = noteDataManager.getCurrentNote().getValue("alarm_mode");
                // An empty or missing alarm_mode keeps the previous alarmMode. A non-numeric value
                // makes parseInt throw NumberFormatException.
                if (!TextUtils.isEmpty(alarmModeString)) {
                    this.alarmMode = Integer.parseInt(alarmModeString);
                }
                if (alarmMode == 1) {
                    alarmStatusView.setText(R.string.reminders_detail_finish);
                } else {
                    alarmStatusView.setText(R.string.reminders_detail_check);
                }
            }
        } else if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // -1 marks the alarm time as unset.
                    alarmTime = -1L;
                    String alarmModeString = noteDataManager.getCurrentNote().getValue("alarm_mode");
                    if (!TextUtils.isEmpty(alarmModeString)) {
                        alarmMode = Integer.parseInt(alarmModeString);
                    }
                }
            }, 20);
        }
    }

    /**
     * dim is a Boolean object, so passing null throws NullPointerException on unboxing.
     */
    public void setViewDimmed(final View v, Boolean dim) {
        if (dim) {
            v.setAlpha(0.3f);
        } else {
            v.setAlpha(1.0f);
        }
    }

    @Override
    public void setToolbarVisible(boolean enabled) {
        int toolbarExtra;
        if (enabled) {
            // With the toolbar shown, the top margin is 47 dp plus the toolbar extra margin plus
            // the status bar height. Hidden, it is the container padding plus 7 dp plus the same
            // extra margin and status bar.
            toolbarExtra = DisplayUtils.dpToPx( 47) + getResources().getDimensionPixelSize(R.dimen.painting_toolbar_extra_margin);
            ViewLayoutUtils.setTopMargin(contentContainer, toolbarExtra + DisplayUtils.getStatusBarHeight(activity));
            // The painting toolbar is created lazily on first show, so it must exist before
            // getEasyPicker is read. On the hide path it may still be null.
            if (paintingToolbar == null) {
                initPaintingToolbar();
            }
            if (paintingToolbar.getEasyPicker() != null) {
                paintingToolbar.getEasyPicker().setIsEasyPickerEnabledInNotes(true);
            }
        } else {
            toolbarExtra = getResources().getDimensionPixelSize(R.dimen.container_top_padding);
            int extraMargin = getResources().getDimensionPixelSize(R.dimen.painting_toolbar_extra_margin);
            int margin = DisplayUtils.dpToPx( 7);

            ViewLayoutUtils.setTopMargin(contentContainer,
                    toolbarExtra + margin + extraMargin + DisplayUtils.getStatusBarHeight(activity));
            if (paintingToolbar != null && paintingToolbar.getEasyPicker() != null) {
                paintingToolbar.getEasyPicker().setIsEasyPickerEnabledInNotes(false);
            }
        }
        // The toolbar state changes only after the content margin has been adjusted.
        setToolbarState(enabled);
    }

    @Override
    protected void showTuYaHint() {
        final SharedPreferences prefs = SharedPreferencesUtils.getPreferences(context, "atomic_notes_preferences");
        int clickCount = prefs.getInt("click_tuya_btn_count", 0);
        // The hint is shown only until the painting button has been clicked once
        if (clickCount > 0) {
            return;
        }
        if (clickCount == 0) {
            final View contentView = getLayoutInflater().inflate(R.layout.white_board_reminder_layout, null);
            View detailContainer = contentView.findViewById(R.id.white_board_reminder_container);
            NinePatchDrawable detailBg = ((NinePatchDrawable) context.getResources().getDrawable(R.drawable.drawbg));
            // mutate() keeps the colour filter from changing other users of the same shared
            // drawable resource.
            detailBg.mutate();
            detailBg.setColorFilter(context.getResources().getColor(R.color.ai_tips_background_color,null), PorterDuff.Mode.SRC_IN);
            VReflectionUtils.setNightMode(detailContainer, 0);
            detailContainer.setBackground(detailBg);
            DisplayUtils.switchNightmode(detailContainer, 0);
            DrawableUtils.setTint(detailContainer.getBackground(), ColorStateList.valueOf(StringResUtils.getColor(R.color.ai_tips_background_color)));
            TextView label = contentView.findViewById(R.id.textView);
            FontUtils.setPaintWeight(label.getPaint(), FontUtils.FontWeight.LEGACY_W800);
            this.mCommandHelper = new WidgetConfig.Builder(getActivity())
                    .setContentView(contentView)
                    .build();
            // The 100 ms delay lets the title view lay out before the painting button's width is
            // read.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View anchor = titleView.getTuYaBtn();
                    int contentWidth = contentView.getMeasuredWidth();
                    // Before the first layout pass the measured width is 0. measure(0, 0) uses
                    // UNSPECIFIED specs, so the view reports its natural size.
                    if (contentWidth == 0) {
                        contentView.measure(0, 0);
                        contentWidth = contentView.getMeasuredWidth();
                    }
                    int xOffset = anchor.getWidth();
                    // In LTR the halved offset centres the hint under the anchor. For example,
                    // anchor 40 and content 200 give (40 - 200) / 2 = -80. In RTL only the content
                    // width counts, giving -100.
                    xOffset = !LayoutDirectionUtils.isLayoutRtl() ? -contentWidth + xOffset : -contentWidth;
                    mCommandHelper.showAsDropDown(anchor, xOffset / 2, 0);
                }
            }, 100);
        }
        // The counter is raised whenever the hint is scheduled, so with these preferences the hint
        // appears on the first call only.
        prefs.edit().putInt("click_tuya_btn_count", clickCount + 1).apply();
    }

    @Override
    public AIRootController getAiRootView() {
        return aiRootView;
    }

    @Override
    public void onStart() {
        NoteLogger.debug("PadEditNoteFragment", "---onStart---");
        super.onStart();
        // The AI view gets the current note's guid on every start, after the base start has run.
        if (aiRootView != null) {
            aiRootView.setNoteGuid(noteDataManager.getCurrentNote().getGuid());
        }
        NoteLifecycleTracker.getInstance().onNoteStart();
    }

    @Override
    public void onStateChanged(int mode) {
        // Nothing is updated, including the screen-on flag, while this fragment is hidden or no
        // record span helper exists.
        if (!isCurrentFragmentShowing() || recordSpanHelper == null) {
            NoteLogger.debug("PadEditNoteFragment", "isCurrentFragmentShowing() = " + isCurrentFragmentShowing() + ", mRecordSpanHelper is" + recordSpanHelper);
            return;
        }
        recordSpanHelper.updateRecordState();
        notifyContentChanged(true);
        switch (mode) {
            case 2:
                // Flag 128 is FLAG_KEEP_SCREEN_ON. Mode 2 keeps the screen awake, modes 3 and 0
                // release it, and any other mode leaves the flag as it was.
                activity.getWindow().addFlags(128);
                return;
            case 3:
            case 0:
                activity.getWindow().clearFlags(128);
                return;
            default:
                return;
        }
    }

    @Override
    public void onStop() {
        NoteLogger.debug("PadEditNoteFragment", "---onStop---");
        // Panels and edit state are torn down before super.onStop. onAfterStop runs after it.
        NotesParagraphSpan.setDataType(0);
        hideAllPanels();
        releaseEditState();
        // The recorder controller may be absent, so it is told about the stop only when present.
        if (recorderController != null) {
            recorderController.onFragmentStop();
        }
        updatePanelState(false);
        super.onStop();
        onAfterStop();
        NoteLogger.debug("PadEditNoteFragment", "---onStop--- fragment END");
    }

    @Override
    protected void initDividerButtons() {
        if (dividerPanelStub == null) {
            dividerPanelStub = (ViewStub) rootView.findViewById(R.id.divider_panel_stub);
        }
        if (dividerPanel != null) {
            final DividerDraggableButton divider1 = dividerPanel.findViewById(R.id.divider_button_1);
            final DividerDraggableButton divider2 = dividerPanel.findViewById(R.id.divider_button_2);
            final DividerDraggableButton divider3 = dividerPanel.findViewById(R.id.divider_button_3);
            divider1.setImageResource(dividerImageIds[0]);
            divider2.setImageResource(dividerImageIds[1]);
            divider3.setImageResource(dividerImageIds[2]);
            AccessibilityUtils.setClassName(divider1, TextView.class);
            AccessibilityUtils.setClassName(divider2, TextView.class);
            AccessibilityUtils.setClassName(divider3, TextView.class);
            return;
        }
        dividerPanel = (CustomRelativeLayout) dividerPanelStub.inflate();
        dividerPanel.setVisibilityListener(new CustomRelativeLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visible) {
                // The back icon is dimmed while the divider panel is visible and restored for any
                // other visibility.
                if (visible == View.VISIBLE) {
                    PadEditNoteFragment.this.setViewDimmed(PadEditNoteFragment.this.backIcon, true);
                } else {
                    setViewDimmed(PadEditNoteFragment.this.backIcon, false);
                }
            }
        });
        final View emptyClick = dividerPanel.findViewById(R.id.divider_panel_empty_click_area);
        emptyClick.setOnClickListener(view -> onEmptyAreaClick(view));

        final TextView toolbarLabel = dividerPanel.findViewById(R.id.toolbar_label);
        FontUtils.setTextWeight(toolbarLabel, FontUtils.FontWeight.LEGACY_W700);

        dividerPanel.findViewById(R.id.divider_top_view).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        final View.OnClickListener dividerClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (StaticUtils.isFastClick()) {
                    return;
                }
                if (!canHandleToolClick(1)) {
                    return;
                }
                FontStyleButton styleButton = (FontStyleButton) v;
                int dividerType = styleButton.getType();
                NoteLogger.debug("PadEditNoteFragment", "<onClick DividerBtn> " + dividerType);
                reportToolbarClick(dividerType, false);
                final int start = getCursorPosition();
                // Edit mode is entered at the current cursor before the span is applied, so the
                // divider lands in editable text.
                if (!isEditMode()) {
                    enterEditMode(start, true, true, true);
                }
                applyDividerSpan(dividerType);
                ((FontStyleButton) backIcon).setType(dividerType);
            }
        };
        final DividerDraggableButton divider1 = dividerPanel.findViewById(R.id.divider_button_1);
        final DividerDraggableButton divider2 = dividerPanel.findViewById(R.id.divider_button_2);
        final DividerDraggableButton divider3 = dividerPanel.findViewById(R.id.divider_button_3);
        DisplayUtils.switchNightmode(divider1, 0);
        DisplayUtils.switchNightmode(divider2, 0);
        DisplayUtils.switchNightmode(divider3, 0);
        divider1.setImageResource(dividerImageIds[0]);
        divider2.setImageResource(dividerImageIds[1]);
        divider3.setImageResource(dividerImageIds[2]);
        divider1.setOnClickListener(dividerClick);
        divider2.setOnClickListener(dividerClick);
        divider3.setOnClickListener(dividerClick);
        final OnStyleDragListener dragListener = new OnStyleDragListener() {
            @Override
            public void onStyleDrag(final FontStyleButton button_view) {
                int dividerType = button_view.getType();
                ((FontStyleButton) backIcon).setType(dividerType);
                // Drag reports are throttled to one per 100 ms per listener, but the back icon
                // type is updated on every drag.
                if (!FastClickUtils.isFastTrigger(this, 100L)) {
                    reportToolbarClick(dividerType, true);
                }
            }
        };
        divider1.setOnStyleDragListener(dragListener);
        divider2.setOnStyleDragListener(dragListener);
        divider3.setOnStyleDragListener(dragListener);
        setViewsImportantForAccessibility(true);
    }

    @Override
    public ToolbarHelper getToolbarHelper() {
        return backgroundTaskRunner;
    }

    public void insertTextWithHighlight(int start, CharSequence text) {
        // Without a content view nothing is inserted.
        if (content == null) {
            NoteLogger.error("PadEditNoteFragment", "editableTextInsertWithHighLight mContent is NULL");
            return;
        }
        // The edit style is switched on before inserting so the inserted text goes into an
        // editable buffer.
        if (!isEditMode()) {
            NoteLogger.debug("PadEditNoteFragment", "setEditStyle when insert ocr result");
            setEditStyle(false, true);
        }
        Editable editable = content.getEditableText();

        editable.insert(start, text);
        // Empty or null text skips the highlight and the animation entirely.
        if (!TextUtils.isEmpty(text)) {
            // The highlight covers the inserted text minus its first character. For example, start
            // 10 with a valid insert length of 5 gives a span from 11 to 15.
            int end = start + content.getValidInsertTextLength();
            int highlightStart = start + 1;
            NoteLogger.debug("PadEditNoteFragment", "editableTextInsertWithHighLight start = " + highlightStart + ";end = " + end);
            // setSpan throws IndexOutOfBoundsException when a bound falls outside the text, so the
            // span and the animation run only when 0 <= highlightStart <= end <= length. Otherwise
            // the error is logged and the inserted text stays without a highlight.
            if (highlightStart >= 0 && end >= 0 && highlightStart <= end && end <= editable.length()) {
                final NotesLineBackgroundSpan lineBackgroundSpan = new NotesLineBackgroundSpan(context.getColor(R.color.editor_highlight_ocr_input_text));
                Editable text2 = content.getEditableText();
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge later
                // does not join the highlight.
                text2.setSpan(lineBackgroundSpan, highlightStart, end, 33);
                int finalY = getScrollYForOffset(highlightStart, false, null);
                // Background alpha rises to 51 of 255 (20%), while the text fades in to full
                // opacity over the same 400 ms.
                final ObjectAnimator backAnim = ObjectAnimator.ofInt(lineBackgroundSpan, "backgroundAlpha", new int[]{0, 51});
                backAnim.setInterpolator(new PathInterpolator(0.15f, 0.29f, 0.25f, 1.0f));
                backAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        updateSpanAlpha(lineBackgroundSpan, highlightStart, end, animation);
                    }
                });
                final ObjectAnimator textAnim = ObjectAnimator.ofInt(lineBackgroundSpan, "textAlpha", new int[]{0, 255});
                textAnim.setInterpolator(new PathInterpolator(0.15f, 0.29f, 0.25f, 1.0f));
                textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        updateSpanTint(lineBackgroundSpan, highlightStart, end, animation);
                    }
                });
                ValueAnimator scrollAnim = ObjectAnimator.ofInt(new int[]{scrollView.getScrollY(), finalY});
                scrollAnim.setInterpolator(new PathInterpolator(0.15f, 0.29f, 0.25f, 1.0f));
                scrollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        animateScroll(animation);
                    }
                });
                // All three animators share one duration and interpolator, so the fade and the
                // scroll to finalY finish together.
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(400);
                animatorSet.playTogether(new Animator[]{backAnim, textAnim, scrollAnim});
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Message 6 is sent 1000 ms after the animation ends, and only while a
                        // handler exists. The content-changed notice is sent either way.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(6, 1000);
                        }
                        notifyContentChanged(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
                return;
            }
            NoteLogger.error("PadEditNoteFragment", "-editableTextInsertWithHighLight- , setSpan before IndexOutOfBoundsException, return");
        }
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // Returns false, meaning not consumed, when no AI view is attached.
        if (aiRootView == null) {
            return false;
        }
        return aiRootView.onKeyEvent(event);
    }

    public void resetPendingState(boolean acked) {
        // Only an acknowledgement clears the pending state. false leaves it unchanged.
        if (acked) {
            pendingState = false;
        }
    }

    @Override
    public void onHasFocusChanged(boolean hasFocus) {
        // A released focus helper is no longer notified. The top buttons update only when a
        // content view exists.
        if (focusHelper != null && !focusHelper.isReleased()) {
            focusHelper.onFocusChanged(hasFocus);
        }
        if (content == null) {
            return;
        }
        updateTopButtonsStyle();
    }

    protected void initSecondaryLayout() {
        // alarmPanel being null is what marks the stub as not yet inflated, which keeps this to a
        // single inflation.
        if (alarmPanel == null) {
            layoutStub.inflate();
            alarmPanel = rootView.findViewById(R.id.notes_detail_popup_alarm);
            actionButton = rootView.findViewById(R.id.action_button);
            bottomLayout = rootView.findViewById(R.id.reminders_detail_bottom_ll);
            actionButton.setOnClickListener(this);
            actionButton.setTextColor(themeColor);
            actionButton.setStrokeColor(themeColor);
        }
    }

    @Override
    protected void initVoiceViews() {
        // The voice panel stub is inflated here, so this may run only once per view hierarchy.
        voicePanel = (ViewGroup) ((ViewStub) rootView.findViewById(R.id.voice_recorder_panel_stub)).inflate();
        recorderStateTips = rootView.findViewById(R.id.recorder_state_tips);
        FontUtils.setTextWeight(recorderStateTips, FontUtils.FontWeight.LEGACY_W650);
        recorderTime = rootView.findViewById(R.id.recorder_time);
        noiseView = rootView.findViewById(R.id.noise);
        FontUtils.setTextWeight(saveButton = rootView.findViewById(R.id.save_button), FontUtils.FontWeight.LEGACY_W750);
        voicePanel.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The voice panel is registered with panelViews so it is handled along with the other
        // panels.
        panelViews.add(voicePanel);
    }

    public void releasePendingRequest() {
        // The helper is released and nulled, so repeated calls do nothing.
        if (mScreenShotHelper != null) {
            mScreenShotHelper.release();
            mScreenShotHelper = null;
        }
    }

    @Override
    public void invalidateContent() {
        // Before the view is created nothing is invalidated. Afterwards the invalidation is posted
        // to run later through the handler.
        if (viewCreated) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.invalidate();
                }
            });
        }
    }

}
