package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.gptkit.GptAvailabilityChecker;
import com.android.notes.recorder.ceiling.CeilingRecordHolderLayout;
import com.android.notes.span.divider.DividerStyleMapping;
import com.android.notes.templet.view.CustomFrameLayout;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ViewLayoutUtils;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.TalkBackUtils;
import com.android.notes.widget.NotesImageView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.ScrollChangeListener;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.bottomtool.CustomHorizontalScrollView;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.dividerline.VDivider;

import anim.ViewAnimationUtils;

import chooser.ChooserDialog;

import divider.DividerColorUtils;

import java.util.ArrayList;
import java.util.Collections;

import scroll.ScrollPositionSaver;

public class PadEditNoteFragment extends BaseNoteFragment implements
        View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener,
        ChooserDialog.ChooserListener {
    // region ========== Fields ==========
    private LinearLayout orderLayout;
    private TypedArray dividerColorArray;
    private LinearLayout colorLayout;
    private TypedArray panelDrawableArray;
    private CustomHorizontalScrollView simplifyScrollView;
    private LinearLayout checkLayout;
    private boolean isCeilingRecording;
    private CustomFrameLayout contentFrame;
    private ImageView titleSizeButton;
    private ImageView increaseIndentButton;
    private ImageView decreaseIndentButton;
    private ImageView highlightButton;
    private ImageView leftChangeTabButton;
    private StyleButton styleButton1;
    private ImageView rightChangeTabButton;
    private StyleButton styleButton2;
    private ImageView checkListButton;
    private StyleButton styleButton3;
    private ImageView checkDeleteButton;
    private StyleButton styleButton4;
    private ImageView startTabIndicator;
    private StyleButton styleButton7;
    private ImageView endTabIndicator;
    private StyleButton styleButton8;
    private RelativeLayout bottomToolbarLayout;
    private StyleButton styleButton5;
    private ImageView toolChangeButton;
    private StyleButton insertButton;
    private HorizontalScrollView bottomToolbarScroll;
    private CharacterStyleDraggableButton codeButton;
    private LinearLayout codeLayout;
    private View keyboardSaveView;
    // 标题栏
    private LinearLayout ceilingCard;
    private TextView ceilingCardText;
    private LinearLayout ceilingCardLayout;
    private LottieAnimationView recorderAnimView;
    private ImageView ceilingCardClose;
    private View ceilingCardContainer;
    private ViewGroup simplifyTabGroup;
    private LinearLayout simplifyBarGroup;
    private View titleBackgroundView;
    private LinearLayout controlBar;
    private FrameLayout appBarBottom;
    private View bubbleDivider;
    private View bubbleView;
    private ViewStub controlBarStyle2Stub;
    private View blockTouchView;
    private ViewStub appBarHeaderStub;
    private ImageView lineAdjustButton;
    private View editorSpace;
    private boolean isContentScrolled;
    private ImageView equipmentButton;
    private FrameLayout alphaContainer;
    private Activity activity;
    private ImageView importantButton;
    private ImageView titleIcon;
    private BottomToolbar secondBottomToolbar;
    private int firstToolViewId;
    private int secondToolViewId;
    private int thirdToolViewId;
    private NotesImageView gptAssistButton;
    private int fourthToolViewId;
    private PadNotesEditTitleView titleView;
    private int fifthToolViewId;
    private RelativeLayout titleMaterialLayout;
    // 底部工具栏
    private CharacterStyleDraggableButton boldButton;
    private int toolIconRes;
    private VDivider titleDivider;
    private ImageView syncButton;
    private CharacterStyleDraggableButton underlineButton;
    private int dividerColor;
    private VDivider touchDivider;
    private ImageView openFlagButton;
    private CharacterStyleDraggableButton italicButton;
    private ImageView watermarkButton;
    private CharacterStyleDraggableButton alignmentButton;
    private View dragView;
    private ImageView shortcutButton;
    private CharacterStyleDraggableButton colorButton;
    private int lastScrollY;
    private ImageView settingButton;
    private LinearLayout titleSizeLayout;
    private RelativeLayout backgroundLayout;
    private LinearLayout alignmentLayout;
    private LayoutTransition layoutTransition;
    private ViewStub tipsStub;
    private LinearLayout lineLayout;
    private int[] flagIconIds;
    private float dragOffset = 0.0F;
    private boolean isFullScreenDisplay;
    private View.OnClickListener clickListener;
    private View.OnClickListener dismissClickListener;
    private View.OnClickListener mAction2Listener;
    private View.OnClickListener mAction5Listener;
    private View.OnClickListener mEditorClickListener;
    private View.OnClickListener clickListener2;
    private View.OnClickListener mScreenShotClickListener;
    private View.OnClickListener mEditModeClickListener;
    private View.OnTouchListener mEditorTouchListener;
    private View.OnTouchListener mFlagTouchListener;
    // endregion


    public void initViews() {
        // Looks up and wires every view of the pad editor and positions the title area under the
        // status bar. The editor from editorManager must be non-null here, since getMode() is
        // called on it without a check. The listener fields handed to titleView below are read
        // once at that point, so assigning them after this method does not rebind the title bar
        // buttons.
        tipsStub = (ViewStub) rootView.findViewById(R.id.inflate_tips);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.background);
        appBarHeaderStub = rootView.findViewById(R.id.app_bar_header);
        // 标题栏
        titleView = rootView.findViewById(R.id.title_layout);
        titleMaterialLayout = rootView.findViewById(R.id.titleMaterial);
        titleDivider = rootView.findViewById(R.id.vDivider);
        touchDivider = rootView.findViewById(R.id.vDividerForTouch);
        loadingProgress = rootView.findViewById(R.id.loading_view);
        symbolImageView = rootView.findViewById(R.id.loading_symbol);
        statusText = rootView.findViewById(R.id.loading_text);
        notesText = rootView.findViewById(R.id.notes_text);
        loadingRetryLayout = rootView.findViewById(R.id.loading_retry_layout);
        // A tap on the retry area is handled by this fragment's onClick.
        loadingRetryLayout.setOnClickListener(this);

        // Moves the title material to the end of its parent's child list, so it draws above the
        // content beneath it.
        titleMaterialLayout.bringToFront();

        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        // The title bar sits just below the status bar. The background spans both and is padded by
        // the status bar height, so its content lines up with the title bar. For example, a 24px
        // status bar and a 56px title bar give a 24px top margin and an 80px background with 24px
        // top padding.
        ViewLayoutUtils.setHeight(titleView, getResources().getDimensionPixelSize(
                R.dimen.note_editview_title_bar_height));

        ViewLayoutUtils.setTopMargin(titleView, statusBarHeight);

        ViewLayoutUtils.setHeight(titleBackgroundView, getResources().getDimensionPixelSize(
                R.dimen.note_editview_title_bar_height) + statusBarHeight);
        ViewLayoutUtils.setTopPadding(titleBackgroundView, statusBarHeight);
        // 101: the mode in which the title bar uses the blur material
        if (BlurSupportUtils.isBlurSupported() && editorManager.getEditor().getMode() == 101) {
            // The blur callback passes the glass flag to setBlurBackground. Without blur, the
            // background clips its children instead.
            VBlurUtils.setBlurEffect(titleMaterialLayout, 2, null, false, true, false, false, isGlass -> setBlurBackground(isGlass));
        } else {
            backgroundLayout.setClipChildren(true);
        }
        cachedTitleView = titleView;
        titleView.setIsFullScreenDisplay(isFullScreenDisplay);
        editorHistoryLayout = titleView.getEditorHistoryLy();
        titleIcon = titleView.findViewById(R.id.icon_layout);
        dragView = rootView.findViewById(R.id.pad_drag_view);
        headerLayout = rootView.findViewById(R.id.header_cover_layout);
        bottomToolbar1 = rootView.findViewById(R.id.bottombar);
        secondBottomToolbar = rootView.findViewById(R.id.bottombar2);
        contentRoot = rootView.findViewById(R.id.content_root);
        bottomToolbar2 = rootView.findViewById(R.id.bottom_bar_alpha);
        controlBar = rootView.findViewById(R.id.control_bar);
        controlBarStyle2Stub = rootView.findViewById(R.id.control_bar_style2);
        scrollContainer = rootView.findViewById(R.id.content_one_scroll_view);
        appBarBottom = rootView.findViewById(R.id.app_bar_bottom);
        // appBarBottom starts below the status bar, the title bar, the header height and a further
        // 7dp. For example, with a 24px status bar, a 56px title bar, a 40px header and 7dp = 14px
        // at density 2, the margin is 134px.
        ViewLayoutUtils.setTopMargin(appBarBottom, getResources().getDimensionPixelSize(R.dimen
                .note_all_hb_height) + DisplayUtils.dpToPx(7.0f) + getResources()
                .getDimensionPixelSize(R.dimen.note_editview_title_bar_height) + statusBarHeight);

        // The control bar starts exactly where the title bar ends.
        ViewLayoutUtils.setTopMargin(controlBar, statusBarHeight + getResources().getDimensionPixelSize(R.dimen
                .note_editview_title_bar_height));
        scrollContainer.setWordCounter(wordCounter);
        scrollContainer.addScrollChangeListener(new ScrollChangeListener() {
            @Override
            public void onScrollChanged(View v, int l, int t, int oldl, int oldt, int h, boolean clamped) {
                ScrollChangeListener.super.onScrollChanged(v, l, t, oldl, oldt, h, clamped);
                if (BlurSupportUtils.isBlurSupported()) {
                    // The material alpha only ramps up in mode 101 with content scrolled past the
                    // top. Any other mode, or t <= 0, resets it to fully transparent.
                    if (editorManager.getEditor().getMode() == 101 && t > 0) {
                        // fade the blur material in over the first 12dp of scrolling
                        if (t < DisplayUtils.dpToPx(12f)) {
                            // The cast to float before dividing keeps this from being integer
                            // division, which would give 0 for every t below the threshold. For
                            // example, at a density of 3, 12dp is 36px, so t = 9 gives alpha 0.25
                            // and t = 18 gives 0.5.
                            float alpha = (float) t / (DisplayUtils.dpToPx(12f));
                            VBlurUtils.setMaterialAlpha(titleMaterialLayout, alpha);
                        } else {
                            VBlurUtils.setMaterialAlpha(titleMaterialLayout, 1.0f);
                        }
                    } else {
                        VBlurUtils.setMaterialAlpha(titleMaterialLayout, 0.0f);
                    }
                }
                // This is recomputed on every scroll event, so the divider follows the current
                // position. It is true only while the content sits below its top (t > 0).
                isContentScrolled = t > 0;
                updateDividerVisibility();
            }
        });

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollContainer
                .getLayoutParams();
        // The scroll container's bottom margin is forced to 0 regardless of what the layout file
        // sets.
        layoutParams.bottomMargin = 0;
        scrollContainer.setLayoutParams(layoutParams);
        // This assumes the first child of the scroll container is a CustomFrameLayout. Any other
        // child type throws ClassCastException here.
        contentFrame = (CustomFrameLayout) scrollContainer.getChildAt(0);

        bottomBarView = rootView.findViewById(R.id.bottom_touch_for_splitmode);
        scrollView = rootView.findViewById(R.id.tip_layout);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A ViewStub can inflate only once, because it removes itself from its parent when
        // inflated and a second inflate() throws. The null check lets initViews run again without
        // touching the stub.
        if (ceilingRecordHolder == null) {
            ceilingRecordHolder = (CeilingRecordHolderLayout) ((ViewStub) rootView.findViewById(R.id.recorder_layout_p)).inflate();
        }

        ceilingCard = rootView.findViewById(R.id.ceiling_card);
        ceilingCardLayout = rootView.findViewById(R.id.ceiling_card_lay);
        ceilingCardText = rootView.findViewById(R.id.ceiling_card_text);
        animateImageView = rootView.findViewById(R.id.ceiling_card_icon);
        ViewAnimationUtils.initAnimation(animateImageView);

        // The label passed to the node is chosen when the node info is built, not when the
        // delegate is installed, so it follows the current value of isCeilingRecording.
        ViewCompat.setAccessibilityDelegate(ceilingCardLayout, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Returns before touching the extras or the label when no node info is supplied.
                if (info == null) {
                    return;
                }
                // The role description is added only when the node carries an extras bundle.
                if (info.getExtras() != null) {
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", getString(R.string.role_card));
                }
                if (!isCeilingRecording) {
                    info.Y(getText(R.string.ceiling_start_record));
                } else {
                    info.Y(getText(R.string.ceiling_start_record_pause));
                }
            }
        });

        recorderAnimView = rootView.findViewById(R.id.recorder_img);
        ceilingCardClose = rootView.findViewById(R.id.ceiling_card_close);
        ceilingCardContainer = rootView.findViewById(R.id.ceiling_card_layout);
        simplifyTabGroup = rootView.findViewById(R.id.tab_group_simplify);
        simplifyBarGroup = rootView.findViewById(R.id.simplify_bar_group);
        // The role is set before the visibility check. When the assistant is unavailable, GONE
        // also removes the button from layout.
        TalkBackUtils.setImageButtonRole(gptAssistButton = rootView.findViewById(R.id.gpt_assist_style2));
        if (!GptAvailabilityChecker.isAvailable()) {
            gptAssistButton.setVisibility(View.GONE);
        }
        TalkBackUtils.setButtonRole(fontStyleDraggableButton = rootView.findViewById(R.id.font_style_adjust));
        TalkBackUtils.setButtonRole(lineAdjustButton = rootView.findViewById(R.id.lineadjust));
        TalkBackUtils.setButtonRole(equipmentButton = rootView.findViewById(R.id.equipment));
        TalkBackUtils.setButtonRole(importantButton = rootView.findViewById(R.id.important));

        fashLayout = rootView.findViewById(R.id.fash_layout);
        TalkBackUtils.setButtonRole(characterStyleDraggable = rootView.findViewById(R.id.drawer_add_rich_text));
        boldButton = rootView.findViewById(R.id.drawer_bold);
        underlineButton = rootView.findViewById(R.id.drawer_underline);
        italicButton = rootView.findViewById(R.id.drawer_italic);
        alignmentButton = rootView.findViewById(R.id.drawer_alignment);
        colorButton = rootView.findViewById(R.id.drawer_color);
        TalkBackUtils.setButtonRole(alignmentButton);
        titleSizeButton = rootView.findViewById(R.id.titlesize);
        titleSizeLayout = rootView.findViewById(R.id.titlesize_layout);
        alignmentLayout = rootView.findViewById(R.id.alignment_layout);
        lineLayout = rootView.findViewById(R.id.line_layout);
        orderLayout = rootView.findViewById(R.id.order_layout);
        checkLayout = rootView.findViewById(R.id.check_layout);
        colorLayout = rootView.findViewById(R.id.color_layout);
        TalkBackUtils.setButtonRole(increaseIndentButton = rootView.findViewById(R.id.increaseindent));
        decreaseIndentButton = rootView.findViewById(R.id.decreaseindent);
        highlightButton = rootView.findViewById(R.id.highlight);
        codeButton = rootView.findViewById(R.id.code);
        codeLayout = rootView.findViewById(R.id.code_layout);
        toolbarIcon = rootView.findViewById(R.id.toolchange2);
        keyboardSaveView = rootView.findViewById(R.id.keyboard_save);
        leftChangeTabButton = rootView.findViewById(R.id.leftchangetab);
        rightChangeTabButton = rootView.findViewById(R.id.rightchangetab);
        bottomToolbarLayout = rootView.findViewById(R.id.bottom_toolbar_layout);
        toolChangeButton = rootView.findViewById(R.id.toolchange);
        bottomToolbarScroll = rootView.findViewById(R.id.bottom_toolbar2_scroll);

        // 进行变色
        DisplayUtils.switchNightmode(alignmentButton, 0);
        DisplayUtils.switchNightmode(boldButton, 0);
        DisplayUtils.switchNightmode(underlineButton, 0);
        DisplayUtils.switchNightmode(italicButton, 0);
        DisplayUtils.switchNightmode(codeButton, 0);
        DisplayUtils.switchNightmode(colorButton, 0);
        DisplayUtils.switchNightmode(toolbarIcon, 0);

        // 根据从左到右排版切换对应的图片
        if (DisplayUtils.isRtl()) {
            endTabIndicator = rootView.findViewById(R.id.rightchangetab_indicator);
            startTabIndicator = rootView.findViewById(R.id.leftchangetab_indicator);
        } else {
            startTabIndicator = rootView.findViewById(R.id.rightchangetab_indicator);
            endTabIndicator = rootView.findViewById(R.id.leftchangetab_indicator);
        }

        checkListButton = rootView.findViewById(R.id.check_list);
        checkDeleteButton = rootView.findViewById(R.id.check_del);

        // TalkBack is checked only once, here. Turning it on or off later does not change the
        // accessibility importance of the ceiling card views or the save view's click handler.
        if (TalkBackUtils.isTalkBackEnabled) {
            ceilingCardClose.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ceilingCardLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            keyboardSaveView.setOnClickListener(view -> {
                clickSaveButton(view);
            });
        }

        bubbleDivider = rootView.findViewById(R.id.pad_bubble_divider);
        bubbleView = rootView.findViewById(R.id.pad_bubble);
        blockTouchView = rootView.findViewById(R.id.block_touch);
        editorSpace = rootView.findViewById(R.id.editor_space);
        alphaContainer = rootView.findViewById(R.id.rv_alpha);

        // Child views added to alphaContainer animate in, and removed ones animate out, with no
        // start delay, overriding the default delays. With the change animators set to null, the
        // remaining siblings move to their new positions without animating.
        layoutTransition = new LayoutTransition();

        Animator animatorin = AnimatorInflater.loadAnimator(context, R.animator
                .animator_insert_local_anim);
        Animator animatordis = AnimatorInflater.loadAnimator(context, R.animator
                .animator_remove_local_anim);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animatordis);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animatorin);//消息出现的动画
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        layoutTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        layoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);

        alphaContainer.setLayoutTransition(layoutTransition);
        stateButton1 = rootView.findViewById(R.id.pad_list_voice);
        stateButton2 = rootView.findViewById(R.id.pad_voice_send);
        stateButton3 = rootView.findViewById(R.id.pad_ceiling_enter);
        stateButton4 = rootView.findViewById(R.id.scrolltotop_recorder);
        stateButton5 = rootView.findViewById(R.id.editor_loader_exit_esc);

        stateButton6 = rootView.findViewById(R.id.editor_risk_warning_confirm);
        stateButton7 = rootView.findViewById(R.id.pad_input_method_switch);
        stateButton8 = rootView.findViewById(R.id.pad_flag_one);
        stateButton9 = rootView.findViewById(R.id.pad_flag_two);
        stateButton10 = rootView.findViewById(R.id.pad_flag_three);
        stateButton11 = rootView.findViewById(R.id.pad_flag_four);
        stateButton12 = rootView.findViewById(R.id.pad_flag_five);
        stateButton13 = rootView.findViewById(R.id.pad_bubble_close);
        stateButton14 = rootView.findViewById(R.id.pad_bubble_flag);
        insertButton = rootView.findViewById(R.id.insert);
        insertButton.setType(9);

        bindClickListener(ceilingCardLayout);
        bindClickListener(stateButton1);
        bindClickListener(stateButton2);
        bindClickListener(stateButton3);
        bindClickListener(stateButton4);
        bindClickListener(stateButton5);
        bindClickListener(stateButton6);
        bindClickListener(stateButton7);
        bindClickListener(editorHistoryLayout.getEditRevocationBtn());
        bindClickListener(editorHistoryLayout.getEditRestoreBtn());
        bindClickListener(stateButton8);
        bindClickListener(stateButton10);
        bindClickListener(insertButton);
        bindClickListener(stateButton9);
        bindClickListener(stateButton11);
        bindClickListener(stateButton12);
        bindClickListener(stateButton13);
        bindClickListener(stateButton14);
        // 给目前标题栏添加的动作赋值
        titleView.setButtonClickListener(0, clickListener);
        titleView.setButtonClickListener(1, dismissClickListener);
        titleView.setButtonClickListener(2, mAction2Listener);
        titleView.setButtonClickListener(3, clickListener3);
        titleView.setButtonClickListener(5, clickListener2);
        titleView.setButtonClickListener(6, mAction5Listener);
        titleView.setButtonClickListener(7, mEditorClickListener);
        titleView.setButtonClickListener(8, mScreenShotClickListener);
        titleView.setButtonClickListener(9, mEditModeClickListener);
        // The screenshot button shows only when screenshots are supported and secure mode is off.
        // The icon margin below depends on support alone, not on secure mode.
        titleView.getScreenShotBtn().setVisibility(ResponsiveUtils.isScreenShotSupported(activity) && !isSecureMode
                ? View.VISIBLE : View.GONE);
        titleView.updateIconMargin(ResponsiveUtils.isScreenShotSupported(activity));


        bindClickListener(gptAssistButton);
        bindClickListener(fontStyleDraggableButton);
        bindClickListener(lineAdjustButton);
        bindClickListener(equipmentButton);
        bindClickListener(importantButton);
        // 工具栏
        bindClickListener(characterStyleDraggable);
        bindClickListener(boldButton);
        bindClickListener(underlineButton);
        bindClickListener(italicButton);
        bindClickListener(alignmentButton);
        bindClickListener(colorButton);
        bindClickListener(titleSizeButton);

        bindClickListener(increaseIndentButton);
        bindClickListener(decreaseIndentButton);
        bindClickListener(highlightButton);

        bindClickListener(codeButton);
        bindClickListener(toolbarIcon);
        bindClickListener(titleSizeLayout);
        bindClickListener(alignmentLayout);
        bindClickListener(lineLayout);
        bindClickListener(orderLayout);
        bindClickListener(colorLayout);

        bindClickListener(codeLayout);

        bindClickListener(checkListButton);
        bindClickListener(checkDeleteButton);
        bindClickListener(leftChangeTabButton);
        bindClickListener(rightChangeTabButton);

        // Only these five flag buttons get the flag touch listener; stateButton11 and
        // stateButton13 do not.
        stateButton8.setOnTouchListener(mFlagTouchListener);
        stateButton10.setOnTouchListener(mFlagTouchListener);
        stateButton9.setOnTouchListener(mFlagTouchListener);
        stateButton12.setOnTouchListener(mFlagTouchListener);
        stateButton14.setOnTouchListener(mFlagTouchListener);

        updateLayoutForSplit(true);

        // Single calls on this list are synchronized, but iterating over it still needs a
        // synchronized block on the list itself.
        scrollContainers = Collections.synchronizedList(new ArrayList<>());
        scrollContainer.setOnTouchListener(mEditorTouchListener);

        firstToolViewId = 2131297386;
        secondToolViewId = 2131296769;

        thirdToolViewId = 2131297369;
        fourthToolViewId = 2131296513;

        fifthToolViewId = 2131297398;
        toolIconRes = R.drawable.drawer_save_selected_icon_d;

        // sIsNightMode is read only once, here. panelDrawableArray is loaded only in the day
        // branch, so in night mode it keeps whatever value it had before.
        if (DisplayUtils.sIsNightMode) {
            dividerColorArray = context.getResources().obtainTypedArray(R.array
                    .divider_color_highcontrast_array);
            dividerColor = context.getResources().getColor(R.color.divider_vertical_color_d);
        } else {
            dividerColorArray = context.getResources().obtainTypedArray(R.array.divider_color_array);
            panelDrawableArray = context.getResources().obtainTypedArray(R.array.panel_drawble_id_array);
            dividerColor = context.getResources().getColor(R.color.divider_vertical_color);
        }
        updateDividerColorTint();
        updateTopButtonsStyle2();

        // The order matters: five colour icons come first, and index 5 is the cancel icon.
        flagIconIds = new int[]{
                R.drawable.pad_all_black_icon, R.drawable.pad_all_red_icon,
                R.drawable.pad_all_orange_icon, R.drawable.pad_all_yellow_icon,
                R.drawable.pad_all_green_icon, R.drawable.pad_cancel_all_icon};


        // 初始化颜色
        dividerColorValue = DividerColorUtils.getDividerColor(0);
        // Both colour defaults start from index 0.
        panelDrawableId = DividerStyleMapping.getPanelDrawbleID(0);
        syncButton = rootView.findViewById(R.id.action_sync);
        openFlagButton = rootView.findViewById(R.id.action_open_flag);
        watermarkButton = rootView.findViewById(R.id.action_watermark);
        shortcutButton = rootView.findViewById(R.id.action_shortcut);
        settingButton = rootView.findViewById(R.id.action_set);
        DisplayUtils.switchNightmode(backgroundLayout, 0);

        // 清除动画
        if (pendingAnimLayout != null) {
            pendingAnimLayout.clearAnimation();
            pendingAnimLayout = null;
        }
        // 清除动画
        if (pendingAnimLayout2 != null) {
            pendingAnimLayout2.clearAnimation();
            pendingAnimLayout2 = null;
        }
        if (DisplayUtils.sIsExploreDesktop) {
            stateButton4.setVisibility(View.GONE);
        }

        // Before this line measuredHeightPx holds a dp value, and after it a pixel value. The
        // layout listener below then replaces it with the measured height in pixels.
        measuredHeightPx = DisplayUtils.dpToPx(context, measuredHeightPx);
        contentViews.add(contentRoot);

        // Runs on every layout pass of contentRoot. lastScrollY stores the view's top edge. The
        // height callback fires only when the measured height actually differs from the last one
        // seen.
        contentRoot.addOnLayoutChangeListener((view, left, top, right, bottom,
                                               oldLeft, oldTop, oldRight, oldBottom) -> {
            lastScrollY = top;
            if (measuredHeightPx != view.getMeasuredHeight()) {
                measuredHeightPx = view.getMeasuredHeight();
                heightUpdater.onHeightChanged(measuredHeightPx);
            }
            // Only a growing bottom edge in state 7 restores the pending layout. Only a shrinking
            // one in state 8 resets the margins. An unchanged bottom does neither.
            if (bottom > oldBottom) {
                if (pendingScrollState == 7) {
                    restorePendingLayout(pendingAnimLayout2);
                }
            } else if (bottom < oldBottom) {
                if (pendingScrollState == 8) {
                    StaticUtils.setRelativeLayoutMargin(contentRoot, 0, 0, 0, 0);
                    // State goes back to 0 right after the reset, so later shrinking layouts do
                    // not repeat the margin reset and toolbar update.
                    pendingScrollState = 0;
                    updateToolbarForMode(editorManager.getEditor().getMode());
                }
            }
        });
        simplifyScrollView = rootView.findViewById(R.id.bottombar_scroll_view_simplify);
        simplifyScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ScrollPositionSaver scrollSaver = new ScrollPositionSaver();
        // Every scroll position the saver records is forwarded to onScrollSave.
        scrollSaver.setScrollCallback((scrollX, scrollY) -> onScrollSave(scrollX, scrollY));
        simplifyScrollView.setOnScrollSaver(scrollSaver);
        addToolbarHoverEffect();
        // In right-to-left layouts the toolbar scroll starts at its right end. The scroll is
        // posted 100 ms later so it runs after layout, when the scroll view knows its content
        // width.
        if (DisplayUtils.isRtl()) {
            bottomToolbarScroll.postDelayed(() -> scrollToRight(), 100);

        }

    }

    /**
     * Does nothing when the editor manager holds no editor.
     */
    public void setEditEnabled(boolean type) {
        if (editorManager.getEditor() != null) {
            editorManager.getEditor().setEditEnabled(type);
        }
    }

    @Override
    protected void refreshStyleButtons() {
        if (bottomBarLayout != null && bottomBarLayout.getVisibility() == View.VISIBLE) {
            for(int i = 1; i <= 8; ++i) {
                switch (i) {
                    case 1:
                        styleButton1.refreshState();
                        break;
                    case 2:
                        styleButton2.refreshState();
                        break;
                    case 3:
                        styleButton3.refreshState();
                        break;
                    case 4:
                        styleButton4.refreshState();
                        break;
                    case 5:
                        styleButton5.refreshState();
                        break;
                    case 6:
                    default:
                        break;
                    case 7:
                        styleButton7.refreshState();
                        break;
                    case 8:
                        styleButton8.refreshState();
                }
            }
        }

    }
}
