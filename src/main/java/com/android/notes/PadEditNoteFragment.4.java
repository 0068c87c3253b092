package com.android.notes;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.paintingkit.ui.toolbar.PaintingToolbar;
import com.android.notes.span.drag.DragAndDropEvent;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.widget.NotesImageView;
import com.android.notes.widget.NotesLineBackgroundSpan;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.common.list.ListSelectionHelper;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.DraggableStyleButton;
import com.torviria.widget.button.VButton;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.scene.HorizontalScene;

import events.EventBus;
import chooser.ChooserDialog;
import notecheck.NoteCheckUtils;
import java.util.Arrays;
import java.util.List;

public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private static final String TAG = "PadEditNoteFragment";

    private static final String CLICK_NAME_1 = "1";
    private static final String CLICK_NAME_2 = "2";
    private static final String CLICK_NAME_3 = "3";
    private static final String CLICK_NAME_4 = "4";
    private static final String CLICK_NAME_5 = "5";
    private static final String CLICK_NAME_8 = "8";

    private static final String CLICK_NAME_2_1 = "2-1";
    private static final String CLICK_NAME_2_2 = "2-2";
    private static final String CLICK_NAME_2_3 = "2-3";
    private static final String CLICK_NAME_2_4 = "2-4";
    private static final String CLICK_NAME_2_5 = "2-5";
    private static final String CLICK_NAME_2_6 = "2-6";
    private static final String CLICK_NAME_2_7 = "2-7";

    private static final String CLICK_NAME_3_1 = "3-1";
    private static final String CLICK_NAME_3_2 = "3-2";
    private static final String CLICK_NAME_3_3 = "3-3";
    private static final String CLICK_NAME_3_4 = "3-4";

    private static final float TOOLBAR_MARGIN_OFFSET_DP = 0.5f;
    private static final int MAX_ITERATION = 10;

    private boolean mIsDragging = false;
    private float alphaValue = 0.0f;

    // view
    private HorizontalScrollView toolbarScroll;
    private RelativeLayout bottomLayout3;

    private LinearLayout toolbarLayout, headerBarLayout;
    private List hoverTargetList;

    private ImageView redoButton, redoIcon;
    private ImageView leadingIcon;
    private ImageView alignLeftIcon;
    private LinearLayout indentRow, alignRow, highlightRow, colorRow, fontRow, layoutGroupY, layoutGroupZ;
    private LinearLayout leftPaddingLayout;
    private ImageView deleteButton, undoIcon, iconF, bulletIcon, cameraIcon, backIcon, anchorIcon, anchorArrowTwo, anchorImageK;
    private BottomToolbar bottomToolbar;
    private ViewStub toolbarStub;
    private FrameLayout contentContainer3;
    private PaintingToolbar paintingToolbar;

    private CharacterStyleDraggableButton boldButton3, italicButton, underlineButton, strikeButton;
    private CharacterStyleDraggableButton characterStyleButton, fontColorButton;

    private VButton actionButton;
    private NotesImageView attachImageView;

    private Activity activity;
    private LayoutTransition layoutTransition;
    private PathInterpolator interpolator;
    private ValueAnimator panelAnimator;

    private boolean hasPendingResult = false;

    /**
     * Lays out the top toolbar for the current window width. If every visible button fits with its
     * default end margin, the spare width is spread evenly and touch scrolling is blocked. If not,
     * the scroll arrows are shown and the margins are tuned step by step. The painting toolbar
     * always gets the same width at the end.
     */
    private void updateTopButtonsStyle() {
        int d1;
        int d2;
        float splitProportion;
        int margin;
        int width1;
        int widthExtra;
        int scaleFactor;
        NoteLogger.info(TAG, "updateTopButtonsStyle() called");

        com.vivo.responsivecore.c_2 displayInfo = ResponsiveUtils.getResponsiveState(activity);
        int currentSizeClass = displayInfo.a();
        NoteLogger.info(TAG, "updateTopButtonsStyle() called orientation = " + displayInfo.f());

        // ---------- 设置控件可见性 ----------
        bottomLayout3.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        leadingIcon.setVisibility(View.GONE);
        redoIcon.setVisibility(View.VISIBLE);
        alignLeftIcon.setVisibility(View.VISIBLE);

        // ---------- 准备视图数组和基础尺寸 ----------
        View[] v1 = new View[]{attachImageView, mainToolButton, cameraIcon, backIcon, anchorIcon};
        View[] v2 = new View[]{fontRow, layoutGroupY, layoutGroupZ, colorRow, highlightRow, alignRow, indentRow, extraStyleButton, deleteButton, undoIcon, iconF, bulletIcon, redoIcon};

        int toolbarMinPadding = context.getResources().getDimensionPixelSize(2131167329);
        int toolbarRightMargin = context.getResources().getDimensionPixelSize(2131167331);
        // ---------- 根据模式计算边距 ----------
        if (currentSizeClass == 16 && isSyncing()) {
            d1 = context.getResources().getDimensionPixelSize(2131165604);
            d2 = context.getResources().getDimensionPixelSize(2131165602);
            margin = context.getResources().getDimensionPixelSize(2131165600);
        } else {
            d1 = context.getResources().getDimensionPixelSize(2131165603);
            d2 = context.getResources().getDimensionPixelSize(2131165601);
            margin = context.getResources().getDimensionPixelSize(2131165599);
        }

        // Width assumed for every visible v1 item: 30dp. Every visible v2 item counts as 26dp.
        int k = ScreenUtils.dp2px(30.0F);
        int w = ScreenUtils.dp2px(26.0F);

        // ---------- 计算全部可见视图所需总宽度 ----------
        int totalWidth = 0;
        for (int i = 0; i < v1.length; i++) {
            View v = v1[i];
            if (v.getVisibility() == View.VISIBLE) {
                totalWidth += k + d1;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.setMarginEnd(d1);
                v.setLayoutParams(lp);
            }
        }
        for (int i = 0; i < v2.length; i++) {
            View v = v2[i];
            if (v.getVisibility() == View.VISIBLE) {
                totalWidth += w + margin;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.setMarginEnd(margin);
                v.setLayoutParams(lp);
            }
        }

        // 更新左侧和滚动条边距
        ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) leftPaddingLayout.getLayoutParams();
        leftParams.setMarginStart(d2);
        leftPaddingLayout.setLayoutParams(leftParams);
        ViewGroup.MarginLayoutParams scrollParams = (ViewGroup.MarginLayoutParams) toolbarScroll.getLayoutParams();
        scrollParams.setMarginEnd(toolbarRightMargin);
        toolbarScroll.setLayoutParams(scrollParams);

        // ---------- 计算屏幕可用宽度（考虑分屏比例） ----------
        mIsDragging = true;
        // Adds the start margin of leftPaddingLayout plus one extra 26dp slot on top of the items
        // and their margins.
        int totalRequiredWidth = totalWidth + d2 + w;
        int screenWidth = ScreenUtils.getScreenWidth(context); // 默认屏幕宽度
        // When not syncing, a split proportion other than 1 takes that share of the screen.
        // Example: width 2560 and proportion 1.5 give 2560 / 2.5 * 1.5 = 1536.
        if (!isSyncing()) {
            // 分屏模式下按比例计算可用宽度
            int containerWidth = ScreenUtils.getScreenWidth(context);
            splitProportion = getSplitProportion();
            if (splitProportion != 1.0f) {
                screenWidth = (int) ((containerWidth / (splitProportion + 1.0f)) * splitProportion);
            }
        }

        // 判断按钮是否超出可用宽度
        boolean needWideMargin = false;
        // Overflow is measured against the width left after the minimum padding and the right
        // margin.
        if (totalRequiredWidth > screenWidth - toolbarMinPadding - toolbarRightMargin) {
            if (currentSizeClass == 16 && isSyncing()) {
                needWideMargin = false; // 特殊情况不处理
            } else {
                needWideMargin = true;
            }
        }

        if (needWideMargin) {
            bottomLayout3.setVisibility(View.VISIBLE);
            redoIcon.setVisibility(View.GONE);
            alignLeftIcon.setVisibility(View.GONE);
            leadingIcon.setVisibility(View.VISIBLE);
            int smallMargin = context.getResources().getDimensionPixelSize(2131167330);
            scrollParams.setMarginEnd(smallMargin);
            toolbarScroll.setLayoutParams(scrollParams);
            // Returning false lets the scroll view handle touches itself, so the row can be
            // scrolled by hand.
            toolbarScroll.setOnTouchListener((v, event) -> isScrollableView(v, event));

            HoverEffect hoverEffect = null;
            Activity activity = this.activity;
            if (activity instanceof Notes) {
                hoverEffect = ((Notes) this.activity).getHoverEffect();
            }
            HoverEffect finalHoverEffect = hoverEffect;
            toolbarScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                /**
                 * @param scrollX 新的x坐标
                 * @param oldScrollX 老的x坐标
                 */
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The start-side fade shows only once the row has been scrolled away from its
                    // left edge.
                    if (toolbarScroll.getScrollX() <= 0) {
                        redoButton.setVisibility(View.GONE);
                    } else {
                        // 如果x左边有隐藏的view且未显示，显示
                        redoButton.setVisibility(View.VISIBLE);
                    }
                    // The end-side fade hides once the content's right edge is inside the visible
                    // window. Hover targets are moved on every scroll in both cases so they follow
                    // the buttons.
                    if (toolbarScroll.getChildAt(0).getRight() <= toolbarScroll.getWidth() + toolbarScroll.getScrollX()) {
                        leadingIcon.setVisibility(View.GONE);
                        if (finalHoverEffect != null) {
                            finalHoverEffect.updateTargetsPosition(toolbarLayout);
                        }
                    } else {
                        leadingIcon.setVisibility(View.VISIBLE);
                        if (finalHoverEffect != null) {
                            finalHoverEffect.updateTargetsPosition(toolbarLayout);
                        }
                    }
                }
            });

            // 迭代调整边距以最大化显示按钮
            width1 = 0;
            scaleFactor = margin;
            widthExtra = d1;
            while (true) {
                if (checkToolbarOverlap(screenWidth, widthExtra, scaleFactor, d2, v1, v2)) {
                    break;
                }
                // 根据屏幕方向微调边距
                if (StaticUtils.isLandConfiguration(context)) {
                    widthExtra += ScreenUtils.dp2px(TOOLBAR_MARGIN_OFFSET_DP);
                    scaleFactor += ScreenUtils.dp2px(TOOLBAR_MARGIN_OFFSET_DP);
                } else {
                    widthExtra -= ScreenUtils.dp2px(TOOLBAR_MARGIN_OFFSET_DP);
                    scaleFactor -= ScreenUtils.dp2px(TOOLBAR_MARGIN_OFFSET_DP);
                }
                width1++;
                if (width1 > MAX_ITERATION) {
                    widthExtra = d1;
                    break;
                }
            }
            // Margins are rewritten only when the search ended on a new value.
            if (d1 != widthExtra) {
                for (int i = 0; i < v1.length; i++) {
                    View v = v1[i];
                    if (v.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        lp.setMarginEnd(widthExtra);
                        v.setLayoutParams(lp);
                    }
                }
                for (int i = 0; i < v2.length; i++) {
                    View v = v2[i];
                    if (v.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        lp.setMarginEnd(scaleFactor);
                        v.setLayoutParams(lp);
                    }
                }
            }
            getScrollView();
        } else {
            // 无需扩大边距，直接计算均匀分配边距
            toolbarScroll.setOnTouchListener((v, event) -> isEditButton(v, event));
            // Example: 1536 - 24 - 16 - 32 = 1464. With 3 v1 and 10 v2 items visible, 1464 - 90 -
            // 260 = 1114. After one more 26dp slot, 1088 / 13 gives a margin of 83. At least one
            // item must be visible, or the division by a zero count throws.
            int availableWidth = screenWidth - toolbarRightMargin - d2 - toolbarMinPadding;
            int itemCount = 0;
            for (int i = 0; i < v1.length; i++) {
                if (v1[i].getVisibility() == View.VISIBLE) {
                    availableWidth -= k;
                    itemCount++;
                }
            }
            for (int i = 0; i < v2.length; i++) {
                if (v2[i].getVisibility() == View.VISIBLE) {
                    availableWidth -= w;
                    itemCount++;
                }
            }
            int equalMargin = (availableWidth - w) / itemCount;
            // Every item gets the even margin here, hidden ones included, unlike the visible-only
            // loops above.
            for (int i = 0; i < v1.length; i++) {
                View v = v1[i];
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.setMarginEnd(equalMargin);
                v.setLayoutParams(lp);
            }
            for (int i = 0; i < v2.length; i++) {
                View v = v2[i];
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.setMarginEnd(equalMargin);
                v.setLayoutParams(lp);
            }

        }
        if (paintingToolbar != null) {
            paintingToolbar.updateToolbarWidth(screenWidth, isSyncing());
            paintingToolbar.refreshLayout();
        }
    }

    private static boolean handleDragToolbarTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Update step of the panel resize. Here v and alpha are the target width and height. Only the
     * height follows the animated point. If reading the value throws, pointF keeps the target
     * point, so the check below still ends the animation.
     */
    private void animateDrawableWithAlpha(int v, int alpha, View view1, View view2,
                                          ValueAnimator animator) {
        PointF pointF = new PointF((float) v, (float) alpha);
        try {
            pointF = (PointF) animator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = (int) pointF.y;
                view1.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            NoteLogger.error(TAG, "<setPanelVisibility> run exception", e);
        }
        // The swap happens on the first frame only. After that view2 is already gone.
        if (view2.getVisibility() != View.GONE) {
            view2.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
        }
        // Appearing and disappearing transitions (types 2 and 3) come back on once the size is
        // reached or the animator has stopped.
        if (view1.getWidth() == v || view1.getHeight() == alpha
                || !animator.isRunning() || pointF.x == (float) v || pointF.y == (float) alpha) {
            layoutTransition.enableTransitionType(2);
            layoutTransition.enableTransitionType(3);
        }
    }

    /**
     * oper_type is "2" when isOf is true, otherwise "1". Types 4 and 5 map to 2-6 and 2-5 in that
     * order. Any other type reports nothing.
     */
    private void reportStyleButtonClick(int type, boolean isOf) {
        String oper_type;
        if (isOf) {
            oper_type = "2";
        } else {
            oper_type = "1";
        }
        String page_type = FeatureUnlockUtils.getPageType();
        switch (type) {
            case 0:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_1, "oper_type", oper_type, "page_type", page_type);
                break;
            case 1:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_2, "oper_type", oper_type, "page_type", page_type);
                break;
            case 2:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_3, "oper_type", oper_type, "page_type", page_type);
                break;
            case 3:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_4, "oper_type", oper_type, "page_type", page_type);
                break;
            case 4:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true,
                        "btm_name", CLICK_NAME_2_6, "oper_type", oper_type, "page_type", page_type);
                break;
            case 5:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_5, "oper_type", oper_type, "page_type", page_type);
                break;
            case 6:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_2_7, "oper_type", oper_type, "page_type", page_type);
                break;
            default:
                break;
        }
    }

    private static boolean handleShiftToolbarTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Here alpha and v are the start width and height, and the view's current size is the target.
     * If they already match, the views are swapped at once and no animator is made.
     */
    private void startPanelResizeAnimation(View view, int alpha, int v, View view1) {
        int height = view.getHeight();
        int width = view.getWidth();
        NoteLogger.info(TAG, "<setPanelVisibility> new width, height " + width + ", " + height);
        boolean isargument = alpha == width;
        if (isargument && v == height) {
            view1.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            layoutTransition.enableTransitionType(2);
            layoutTransition.enableTransitionType(3);
            return;
        }
        // Runs 350ms from the start point to the current size. The interpolator is created once
        // and reused. The listener keeps the target size read at this moment, not any later size.
        panelAnimator = ValueAnimator.ofObject((TypeEvaluator<PointF>) (vv, start, end)
                -> interpolatePoint(vv, start, end), new PointF((float) alpha, (float) v), new PointF((float) width, (float) height)).setDuration(350);
        {
            if (interpolator == null) {
                interpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
            }
            panelAnimator.setInterpolator(interpolator);
        }
        panelAnimator.addUpdateListener((value) -> this.animateDrawableWithAlpha(width, height, view, view1, value));
        panelAnimator.start();
    }

    /**
     * The index maps out of order: 0 to 3-3, 1 to 3-1, 2 to 3-2, 3 to 3-4. Other indexes report
     * nothing.
     */
    private void reportTrackClick(int index, boolean oper_type) {
        String operType;
        if (oper_type) {
            operType = "2";
        } else {
            operType = "1";
        }
        String pageType = FeatureUnlockUtils.getPageType();
        switch (index) {
            case 0:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_3_3, "oper_type", operType, "page_type", pageType);
                break;
            case 1:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_3_1, "oper_type", operType, "page_type", pageType);
                break;
            case 2:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_3_2, "oper_type", operType, "page_type", pageType);
                break;
            case 3:
                FeatureUnlockUtils.reportEvent("040|69|3|10", true, "btm_name", CLICK_NAME_3_4, "oper_type", operType, "page_type", pageType);
                break;
            default:
                break;
        }
    }

    /**
     * Here i and color are the start and end of the span. Setting the span again with flag 33
     * (SPAN_EXCLUSIVE_EXCLUSIVE) makes the editable notify its watchers, so the new value is
     * drawn. With no editor, the value still changes but nothing is redrawn.
     */
    private void mapAttributes(NotesLineBackgroundSpan notesLineBackgroundSpan, int i, int color,
                               ValueAnimator valueAnimator) {
        notesLineBackgroundSpan.updateBackgroundValue((Integer) valueAnimator.getAnimatedValue());
        if (noteEditText != null) {
            noteEditText.getEditableText().setSpan(notesLineBackgroundSpan, i, color, 33);
        }
    }

    private void clickConfirmButton() {
        actionButton.performClick();
    }

    private boolean applyStyleOne() {
        return performStyleAction(R.id.bold, boldButton3, 1, CLICK_NAME_1);
    }

    /**
     * Registers two hover groups: the toolbar buttons inside toolbarLayout, and the two scroll
     * arrows inside bottomLayout3. The field keeps only the first list, because the second is a
     * local with the same name.
     */
    private void addToolbarHoverEffect() {
        if (activity == null) {
            NoteLogger.info(TAG, "<addToolBtnHoverEffect> not table, return");
            return;
        }
        HoverEffect effect = null;
        if (activity instanceof HoverFragmentActivity) {
            effect = ((HoverFragmentActivity) activity).getHoverEffect();
        }
        if (effect != null) {
            hoverTargetList = Arrays.asList(
                    attachImageView, mainToolButton, cameraIcon,
                    backIcon, anchorIcon, fontRow, layoutGroupY, layoutGroupZ,
                    colorRow, highlightRow, alignRow,
                    indentRow, extraStyleButton, deleteButton,
                    undoIcon, iconF, bulletIcon,
                    redoIcon, alignLeftIcon);

            effect.addHoverTargets(hoverTargetList, toolbarLayout,
                    new HorizontalScene(), 36, 36, 8);

            // 滚动箭头按钮的悬停效果
            List hoverTargetList = Arrays.asList(anchorArrowTwo, anchorImageK);
            effect.addHoverTargets(hoverTargetList, bottomLayout3,
                    new HorizontalScene(), 36, 36, 8);
        }
    }

    /**
     * Same as mapAttributes, but it updates the line value instead of the background value.
     */
    private void mapColorAttributes(NotesLineBackgroundSpan notesLineBackgroundSpan, int i, int color,
                               ValueAnimator valueAnimator) {
        notesLineBackgroundSpan.updateLineValue((Integer) valueAnimator.getAnimatedValue());
        if (noteEditText != null) {
            noteEditText.getEditableText().setSpan(notesLineBackgroundSpan, i, color, 33);
        }
    }

    /**
     * Returns true for any non-null view, whatever its visibility.
     */
    private static boolean getViewVisibility(View view) {
        return view != null;
    }


    /**
     * Builds the edge fades for the note's background color: transparent, then half alpha, then
     * full, left to right, at 18 x 46 dp. The default skin uses the resource drawable instead. The
     * start-side view is rotated 180 so its fade points the other way.
     */
    private void updateScrollFadeDrawables() {
        int color;
        color = ListenerUtils.getBackgroundColor(noteController.getNoteInfo().getBackgroundStyle());

        Drawable d1 = new GradientDrawable();
        ((GradientDrawable) d1).setColors(new int[]{0,
                Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)), color});
        ((GradientDrawable) d1).setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        ((GradientDrawable) d1).setShape(GradientDrawable.RECTANGLE);
        ((GradientDrawable) d1).setSize(DisplayUtils.dpToPx(18), DisplayUtils.dpToPx(46));
        Drawable drawable = getActivity().getResources().getDrawable(2131231699, null);
        leadingIcon.setImageDrawable(SkinUtils.isDefaultSkin() ? drawable : d1);
        redoButton.setRotation(180);
        redoButton.setImageDrawable(SkinUtils.isDefaultSkin() ? drawable : d1);
    }

    /**
     * Drag reports always send oper_type "2". Toolbar items and character-style buttons report
     * under different event ids. A drag from any other source reports nothing.
     */
    private void reportDragEvent(DragAndDropEvent dragAndDropEvent) {
        String pageType = FeatureUnlockUtils.getPageType();
        if (dragAndDropEvent.getLocalState() == mainToolButton) {
            FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", CLICK_NAME_1, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == cameraIcon) {
            FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", CLICK_NAME_2, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == anchorIcon) {
            FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", CLICK_NAME_4, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == backIcon) {
            FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", CLICK_NAME_3, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == firstCharacterStyleButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_1, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == boldButton3) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_2, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == italicButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_3, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == underlineButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_4, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == fontColorButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_5, "oper_type", CLICK_NAME_2, "page_type", pageType);
        } else if (dragAndDropEvent.getLocalState() == characterStyleButton) {
            FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", CLICK_NAME_8, "oper_type", CLICK_NAME_2, "page_type", pageType);
        }
    }

    /**
     * Scrolls the content vertically only. The x position is pinned at 0.
     */
    private void animateScroll(ValueAnimator valueAnimator) {
        if (contentScrollView != null) {
            contentScrollView.scrollTo(0, (int) valueAnimator.getAnimatedValue());
        }
    }

    private static boolean isScrollableView(View view, MotionEvent motionEvent) {
        return false;
    }

    private boolean applyStyleSix() {
        return performStyleAction(R.id.strike, strikeButton, 5, "13");
    }

    private static void mapValueAttributes(AnimatorSet animatorSet) {
        animatorSet.start();
    }

    private static boolean isEditButton(View view, MotionEvent motionEvent) {
        return true;
    }

    private boolean applyStyleThree() {
        return performStyleAction(R.id.italic, italicButton, 2, CLICK_NAME_3);
    }

    /**
     * 隐藏隐藏的面板并重置状态
     */
    private void hideHiddenPanelAndReset() {
        if (headerBarLayout != null) {
            headerBarLayout.setVisibility(View.GONE);
        }
        noteController.getNoteInfo().setAlarmTime(0L);
        noteController.getNoteInfo().setChanged(true);
    }

    /**
     * 更新内容容器的顶部边距
     *
     * @param layoutParams 内容容器的布局参数
     * @param animation    动画数值
     */
    private void setPaddingForAnimation(RelativeLayout.LayoutParams layoutParams, ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        if (animatedValue instanceof Integer) {
            int topValue = (Integer) animatedValue;
            layoutParams.topMargin = topValue;
            contentContainer3.setLayoutParams(layoutParams);
        }
    }

    /**
     * Posts one list update when the note can be saved and was modified. New notes post action 1.
     * Others post action 2 with their id. Once hasPendingResult is set, later calls post nothing
     * while it stays true.
     */
    private void notifyNoteListAnimate() {
        if (noteController == null) {
            return;
        }
        NoteLogger.info(TAG, "<notifyNoteListAnimate> mHasModified: " + mHasModified);
        if (NoteCheckUtils.canSave(noteController.getNoteInfo(), noteEditText, editorState)) {
            if (mHasModified && !hasPendingResult) {
                hasPendingResult = true;
                ListSelectionHelper listSelectionHelper;
                listSelectionHelper = new ListSelectionHelper();
                int status = 1;
                if (!"add".equals(noteAction)) {
                    listSelectionHelper.setNoteId(noteController.getNoteInfo().getId());
                    status = 2;
                }
                listSelectionHelper.setAction(status);
                EventBus.getInstance().post(listSelectionHelper);
            }
        }

    }

    /**
     * Order matters. View mode and the tool-button check can refuse before anything changes.
     * Otherwise the panel is dismissed and the toolbar refreshed before the style is applied. Two
     * events are then reported, each with the current page type.
     */
    private boolean performStyleAction(int styleId, DraggableStyleButton button, int startOffset, String clickCode) {
        // 查看模式不可编辑
        if ("view".equals(viewType)) {
            return false;
        }
        // A false result here stops the action and it returns false.
        if (!handleToolButtonClick()) {
            return false;
        }
        dismissPanelOnTouch(styleId, null, true);

        refreshToolbarState();

        styleController.applyStyle(button, startOffset, -1);
        FeatureUnlockUtils.reportEvent("040|83|10|3353", true, "btm_name", clickCode, "oper_type", CLICK_NAME_1, "page_type", getReportPageType());
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "1", "page_type", getReportPageType());
        return true;
    }

}
