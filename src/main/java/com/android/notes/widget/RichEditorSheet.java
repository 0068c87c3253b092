/*
 * Runs a bottom editing sheet made of a toolbar box, a console of tool panels and a lazily
 * inflated AI creation panel, and keeps their heights and margins matched to the soft keyboard. A
 * toolbar click either hides the keyboard and lets updateConsoleHeight grow the console as the
 * keyboard shrinks, or animates the console open or shut directly. mSwitchConsoleAnimator is
 * shared by the console and AI panel animations, and each expand, collapse, open and close ends a
 * running one first so two animators never write the same layout params. hide and showSheet slide
 * the parent view, and listeners and callbacks are told of each change of visibility.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.notes.R;
import com.android.notes.utils.ClickAnimatable;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.widget.ai.AICommandDialog;
import com.android.notes.widget.ai.AICreatePanel;
import com.android.notes.widget.ai.AICreatePanelConstants;
import com.android.notes.widget.drag.DividerDraggableButton;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.torviria.widget.responsive.grid.option.GridOp;
import com.vivo.responsivecore.a_2;

import java.util.List;

import picker.PickerUtils;
import aicreation.AICreationPanelController;
import aicreation.OnAICreatePanelStateListener;

import aicommand.AICommand;
import aicommand.AICommandReporter;

public class RichEditorSheet extends LinearLayout {
    /**
     * Console height in dp for phones and for breakpoints without their own value; because it is
     * public, static and not final, a change applies to every later updateConsoleMaxHeight call.
     */
    public static int consoleDefaultHeightDp = 268;
    private Activity mActivity;
    private ViewGroup mToolbarBoxLy;
    private AICommandDialog mHistoryCommandsDialog;
    /**
     * Null until getAICreatePanel inflates the stub; expandAICreatePanel and
     * closeAICreatePanelInternal use it without a null check, so the panel must be inflated before
     * either runs.
     */
    AICreatePanel mAICreatePanel;
    /**
     * Recorded when the history dialog opens, so that dismissing the dialog brings the keyboard
     * back only if it was up before.
     */
    private boolean mInputShowingBeforeHistory;
    /**
     * SHOW_INTERPOLATOR drives showSheet's slide in; HIDE_INTERPOLATOR is used by hide only when
     * the slide out follows a pending hide.
     */
    private static final PathInterpolator SHOW_INTERPOLATOR = new PathInterpolator(0F, 0F, 0.2F, 1F);
    private static final PathInterpolator HIDE_INTERPOLATOR = new PathInterpolator(0.4F, 0F, 1F, 1F);
    /**
     * Appearance values cached by the update*PanelAppearance methods, so that onEffectPacksClick
     * can apply them again each time the effect packs console is shown.
     */
    private int[] mSymbolStyleSelectDrawableId;
    private int[] mSplitStyleSelectDrawableId;
    private int mFontStyleSelectDrawableId;
    private boolean mFontStyleSelect;
    private boolean isPendingHide = false; // 是否等待键盘收起后再隐藏
    private boolean mIsFromToolsCloseInputSoft; // 收拢软键盘是不是从工具按钮点过来的
    private RichEditorConsole mConsole;

    private RichEditorToolbar mToolbar;
    /**
     * Raw keyboard height from the last updateConsoleHeight call, kept so that setFragmentBottom
     * can redo the calculation with a new offset.
     */
    private int mKeyboardHeight;
    /**
     * Offset subtracted from every keyboard height before it is used; set through
     * setFragmentBottom.
     */
    private int mFragmentBottom;
    private boolean mIsHiding; // 是否正在隐藏，防止重复收起
    private LinedEditText mContentEditText;
    private ConsoleSwitchCallback mSwitchConsoleCallback;

    OnAICreatePanelStateListener mOnStateChangeListener;

    /**
     * Shared by the console expand and collapse animations and by the AI panel open and close
     * slides; each of those ends a running animator before it replaces this one.
     */
    private ValueAnimator mSwitchConsoleAnimator;
    private View mDivider; // 分割线
    /**
     * Keyboard height minus mFragmentBottom, clamped at 0, from the last updateConsoleHeight call
     * that passed its early returns; it becomes the bottom margin of the AI panel and of the
     * toolbar.
     */
    int mLastKeyboardHeight;

    // 是否正在关闭AI创作台
    private boolean mIsClosingAICreatePanel = false;
    // 最后选中的工具
    private int mLastToolType = 0;

    // 控制台展开的最大高度
    private int mConsoleMaxHeight = DisplayUtils.dpToPx(consoleDefaultHeightDp);

    /**
     * Read from dimension resources while the view is being constructed; only
     * onResponsiveGridChanged uses them.
     */
    private final int mGridMarginSmall = getResources().getDimensionPixelOffset(2131165466);
    private final int mGridMarginMedium = getResources().getDimensionPixelOffset(2131165464);
    private final int mGridMarginLarge = getResources().getDimensionPixelOffset(2131165465);
    private final int mGridMarginMax = getResources().getDimensionPixelOffset(2131165467);
    private final int mCollapsedToolbarHeight = getResources().getDimensionPixelSize(2131165662);

    /**
     * Inflated once, by the first call to getAICreatePanel.
     */
    private ViewStub mAIPanelStub;
    private AICreationPanelController mAICreationPanelController;
    /**
     * While false, the panel's close button does nothing; every closeAICreatePanel path sets it
     * back to true, except the one that only cancels the history dialog.
     */
    private boolean mCloseable = true;
    /**
     * Package-private so that PanelCloseAnimatorListener can reach it; several paths call it
     * without a null check, so setInputSoftProxyCallback must run before them.
     */
    InputSoftCallback mInputSoftCallback;
    private SheetSwitchCallback mSwitchSheetCallback;

    /**
     * The five handlers share one flow. With the keyboard up, they select the tool, fill the
     * console and hide the keyboard, and updateConsoleHeight grows the console as the keyboard
     * shrinks. A click on the tool already selected expands a collapsed console; on an expanded
     * console it collapses it on large screens and elsewhere clears the selection and restores the
     * keyboard. A click on another tool switches the console and expands it. Tool types are 1
     * effect packs, 2 font style, 3 paragraph style, 4 photos and 5 attachment.
     */
    private RichEditorToolbar.ToolbarCallback mToolbarCallback = new RichEditorToolbar.ToolbarCallback() {

        @Override
        public void onAttachClick() {
            if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
                // Set before hideInputSoft, so the keyboard heights reported while it closes take
                // updateConsoleHeight's tool branch, which holds the console at its maximum height
                // instead of letting it shrink with the keyboard.
                mIsFromToolsCloseInputSoft = true;
                mToolbar.setSelectToolType(5);
                mConsole.showAttachmentConsole();
                mInputSoftCallback.hideInputSoft();
                reportToolbarClick("6", true);
            } else {
                // Selected type 5 means the attachment console is already the active one.
                if (mToolbar.getSelectToolType() == 5) { // 点击已经选中的按钮
                    if (!isConsoleExpanded()) { // 如果没展开，则展开
                        expandConsoleAnimated();
                    } else {
                        if (ScreenUtils.isLargeScreen(getContext())) { // 大屏如果展开，则收缩
                            collapseConsoleAnimated();
                            reportToolbarClick("6", false);
                        } else { // 其他形态恢复输入法
                            // The tool is remembered before the selection is cleared, so
                            // restoreLastToolConsole can refill the console later.
                            rememberToolTypeAndClear();
                            mInputSoftCallback.restoreInputSoft();
                            reportToolbarClick("6", false);
                        }
                    }
                } else {
                    mToolbar.setSelectToolType(5);
                    mConsole.showAttachmentConsole();
                    if (!isConsoleExpanded()) {
                        expandConsoleAnimated();
                    }
                    reportToolbarClick("6", true);
                }
            }
            // Of the five handlers, only this one reports the extra page event, and it reports it
            // on every branch.
            StatisticsUtils.reportEvent(
                    "040|69|10|10",
                    true,
                    "page_type", "2"
            );
        }

        // Same flow as onAttachClick with tool type 4 and the photos console; statistics are
        // reported under name 5.
        @Override
        public void onPhotoClick() {
            if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
                mIsFromToolsCloseInputSoft = true;
                mToolbar.setSelectToolType(4);
                mConsole.showPhotosConsole();
                mInputSoftCallback.hideInputSoft();
                reportToolbarClick("5", true);
            } else {
                if (mToolbar.getSelectToolType() == 4) { // 点击已经选中的按钮
                    if (!isConsoleExpanded()) { // 如果没展开，则展开
                        expandConsoleAnimated();
                    } else {
                        if (ScreenUtils.isLargeScreen(getContext())) { // 大屏如果展开，则收缩
                            collapseConsoleAnimated();
                            reportToolbarClick("5", false);
                        } else { // 其他形态恢复输入法
                            rememberToolTypeAndClear();
                            mInputSoftCallback.restoreInputSoft();
                            reportToolbarClick("5", false);
                        }
                    }
                } else {
                    mToolbar.setSelectToolType(4);
                    mConsole.showPhotosConsole();
                    if (!isConsoleExpanded()) {
                        expandConsoleAnimated();
                    }
                    reportToolbarClick("5", true);
                }
            }
        }

        // Same flow as onAttachClick with tool type 2 and the font style console, reported under
        // name 2.
        @Override
        public void onFontStyleClick() {
            if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
                mIsFromToolsCloseInputSoft = true;
                mToolbar.setSelectToolType(2);
                mConsole.showFontStyleConsole();
                mInputSoftCallback.hideInputSoft();
                reportToolbarClick("2", true);
            } else {
                if (mToolbar.getSelectToolType() == 2) { // 点击已经选中的按钮
                    if (!isConsoleExpanded()) { // 如果没展开，则展开
                        expandConsoleAnimated();
                    } else {
                        if (ScreenUtils.isLargeScreen(getContext())) { // 大屏如果展开，则收缩
                            collapseConsoleAnimated();
                            reportToolbarClick("2", false);
                        } else { // 其他形态恢复输入法
                            rememberToolTypeAndClear();
                            mInputSoftCallback.restoreInputSoft();
                            reportToolbarClick("2", false);
                        }
                    }
                } else {
                    mToolbar.setSelectToolType(2);
                    mConsole.showFontStyleConsole();
                    if (!isConsoleExpanded()) {
                        expandConsoleAnimated();
                    }
                    reportToolbarClick("2", true);
                }
            }
        }

        // Same flow as onAttachClick with tool type 3 and the paragraph style console, reported
        // under name 3.
        @Override
        public void onParagraphStyleClick() {
            if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
                mIsFromToolsCloseInputSoft = true;
                mToolbar.setSelectToolType(3);
                mConsole.showParagraphStyleConsole();
                mInputSoftCallback.hideInputSoft();
                reportToolbarClick("3", true);
            } else {
                if (mToolbar.getSelectToolType() == 3) { // 点击已经选中的按钮
                    if (!isConsoleExpanded()) { // 如果没展开，则展开
                        expandConsoleAnimated();
                    } else {
                        if (ScreenUtils.isLargeScreen(getContext())) { // 大屏如果展开，则收缩
                            collapseConsoleAnimated();
                            reportToolbarClick("3", false);
                        } else { // 其他形态恢复输入法
                            rememberToolTypeAndClear();
                            mInputSoftCallback.restoreInputSoft();
                            reportToolbarClick("3", false);
                        }
                    }
                } else {
                    mToolbar.setSelectToolType(3);
                    mConsole.showParagraphStyleConsole();
                    if (!isConsoleExpanded()) {
                        expandConsoleAnimated();
                    }
                    reportToolbarClick("3", true);
                }
            }
        }

        // Same flow as onAttachClick with tool type 1, except that each time the effect packs
        // console is shown the cached font, symbol and divider appearances are applied to its
        // buttons again.
        @Override
        public void onEffectPacksClick() {
            if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
                mIsFromToolsCloseInputSoft = true;
                LogUtils.d("RichEditorSheet", "openEffectPacksConsole : InputSoft is showing");
                mToolbar.setSelectToolType(1);
                // The console is shown first; the appearance updates below change buttons only
                // when hasEffectPacksConsole is true, and otherwise they just store the values.
                mConsole.showEffectPacksConsole();
                mInputSoftCallback.hideInputSoft();
                // 插件特殊处理
                updateFontStylePanelAppearance(mFontStyleSelectDrawableId, mFontStyleSelect);
                updateSymbolPanelAppearance(mSymbolStyleSelectDrawableId);
                updateDividerPanelAppearance(mSplitStyleSelectDrawableId);
                reportToolbarClick("1", true);
            } else {
                if (mToolbar.getSelectToolType() == 1) { // 点击已经选中的按钮
                    LogUtils.d("RichEditorSheet", "openEffectPacksConsole : ToolType is TYPE_EFFECT_PACKS" );
                    if (!isConsoleExpanded()) { // 如果没展开，则展开
                        expandConsoleAnimated();
                    } else {
                        if (ScreenUtils.isLargeScreen(getContext())) {
                            collapseConsoleAnimated(); // 大屏如果展开，则收缩
                            reportToolbarClick("1", false);
                        } else { // 其他形态恢复输入法
                            rememberToolTypeAndClear();
                            mInputSoftCallback.restoreInputSoft();
                            reportToolbarClick("1", false);
                        }
                    }
                } else {
                    LogUtils.d("RichEditorSheet", "openEffectPacksConsole : default" );
                    mToolbar.setSelectToolType(1);
                    mConsole.showEffectPacksConsole();
                    // 插件特殊处理
                    updateFontStylePanelAppearance(mFontStyleSelectDrawableId, mFontStyleSelect);
                    updateSymbolPanelAppearance(mSymbolStyleSelectDrawableId);
                    updateDividerPanelAppearance(mSplitStyleSelectDrawableId);
                    if (!isConsoleExpanded()) {
                        expandConsoleAnimated();
                    }
                    reportToolbarClick("1", true);
                }
            }
        }


    };

    /**
     * Child views do not exist until onFinishInflate inflates the layout and sets mToolbar,
     * mConsole and the controller; most methods here need that step to have run.
     */
    public RichEditorSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditorSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Chooses mConsoleMaxHeight from the device kind and the responsive breakpoint. The phone
     * check wins over any breakpoint.
     */
    private void updateConsoleMaxHeight() {
        Context context = getContext();
        // Without an Activity context the current maximum is kept unchanged.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            a_2 deviceInfo = ScreenUtils.getDeviceInfo(activity);
            int currentBreakPoint = deviceInfo.a();
            if (ScreenUtils.isPhoneScreen(context)) {
                mConsoleMaxHeight = DisplayUtils.dpToPx(consoleDefaultHeightDp);
            } else if (currentBreakPoint == 4) {
                mConsoleMaxHeight = DisplayUtils.dpToPx(154f);
            } else if (currentBreakPoint == 8) {
                mConsoleMaxHeight = DisplayUtils.dpToPx(50f);
            } else if (currentBreakPoint == 2) {
                mConsoleMaxHeight = DisplayUtils.dpToPx(238f);
            } else if (currentBreakPoint == 64
                            || currentBreakPoint == 128
                    || currentBreakPoint == 32) {
                // For breakpoints 64, 128 and 32 the height is 120 dp only on fold devices or when
                // the device info reports "foldable"; otherwise the default applies.
                if (DeviceUtils3.isFoldDevice() ||
                        TextUtils.equals(deviceInfo.b(), "foldable")) {
                    mConsoleMaxHeight = DisplayUtils.dpToPx(120f); // 折叠形态
                } else {
                    mConsoleMaxHeight = DisplayUtils.dpToPx(consoleDefaultHeightDp);
                }
            }  else {
                mConsoleMaxHeight = DisplayUtils.dpToPx(consoleDefaultHeightDp);
            }
            if (isConsoleExpanded()) { // 如果展开先折叠
                // An expanded console is not resized to the new maximum but closed at once; the
                // next expand uses the new value.
                collapseConsole(false);
            }
        }
    }

    /**
     * 根据控制台高度更新工具栏高度
     * @param consoleHeight 控制台高度
     * @param anim 是否执行动画
     */
    private void updateToolbarHeight(int consoleHeight, boolean anim, int currentCloseType) {
        // Resets the toolbar's bottom margin, then sets its height. The height is 0 while the AI
        // panel shows. Otherwise it is the collapsed or normal dimension, either animated from the
        // measured height or applied at once.
        LogUtils.d("RichEditorSheet", "updateToolbarHeightByConsoleHeight consoleHeight = " + consoleHeight);
        ViewGroup.LayoutParams toolbarParams = mToolbarBoxLy.getLayoutParams();
        // The margin is reset on every path, including the AI panel one that returns early.
        updateToolbarPositionByKeyboardHeight(0, false, currentCloseType);
        // While the AI panel shows, the toolbar takes no height and nothing is animated.
        if (mAICreationPanelController.isPanelShowing()) {
            toolbarParams.height = 0;
            mToolbarBoxLy.setLayoutParams(toolbarParams);
            return;
        }
        final int normalHeight = getResources().getDimensionPixelOffset(2131165661);
        final int collapsedHeight = getResources().getDimensionPixelOffset(2131165662);
        if (anim) {
            int from = mToolbarBoxLy.getMeasuredHeight(); // 获取当前工具栏高度，直接动画过渡到目标高度
            int to;
            // The animated target is the collapsed height whenever a console is open or the
            // keyboard shows, and the normal height otherwise.
            if (consoleHeight > 0 || (mInputSoftCallback != null && mInputSoftCallback.isShowing())) {
                to = collapsedHeight;
            } else {
                to = normalHeight;
            }
            // The animator has no target and runs at its default duration; onToolbarHeightUpdate
            // writes each value into the layout params.
            final ValueAnimator toolBarAnimator = ObjectAnimator.ofInt(from, to);
            toolBarAnimator.addUpdateListener(this::onToolbarHeightUpdate);
            toolBarAnimator.start();
        } else {
            // The immediate path looks only at the console height, not at the keyboard. With
            // normal 160 px and collapsed 100 px, a console of 61 px or more gives 100 px and a
            // console of 60 px or less gives 160 px.
            if (consoleHeight > (normalHeight - collapsedHeight)) { // 折叠状态
                toolbarParams.height = collapsedHeight;
            } else {
                toolbarParams.height = normalHeight;
            }
            mToolbarBoxLy.setLayoutParams(toolbarParams);
        }
    }

    /**
     * 记住当前选中的工具按钮类型并清除选择
     */
    private void rememberToolTypeAndClear() {
        // Type 0 means nothing is selected, so it never overwrites a remembered tool.
        int selectToolType = mToolbar.getSelectToolType();
        if (selectToolType != 0) {
            mLastToolType = selectToolType;
        }
        mToolbar.resetSelection();
        // The console views are removed 100 ms later rather than at once; restoreLastToolConsole
        // refills them from mLastToolType.
        mConsole.postDelayed(this::clearConsoleViews, 100);
    }

    /**
     * 关闭AI创作台
     *
     * @param closeInputSoft 是否关闭输入法
     * @param anim 是否执行动画
     * @param showFullPanel 传给状态监听器的标记
     * @param currentCloseType 关闭类型
     */
    private void closeAICreatePanelInternal(
            boolean closeInputSoft,
            boolean anim,
            boolean showFullPanel,
            int currentCloseType,
            boolean isForAIReplaceText
    ) {
        // Hides the AI panel either by sliding it down its own measured height over 300 ms,
        // alongside the listener's switch animator, or at once. Both paths settle the keyboard,
        // reset the panel margin, place the toolbar and notify the listener and the sheet
        // callback; the steps then run at the end of the slide or straight away.
        LogUtils.d("RichEditorSheet", "closeAICreatePanel, closeInputSoft = " + closeInputSoft
                + ", anim = " + anim + ", showContextMenu = " + showFullPanel + ", closeType = " + currentCloseType);
        // Ending the shared animator first stops an open slide still running from writing
        // translationY together with this close.
        if (mSwitchConsoleAnimator != null && mSwitchConsoleAnimator.isRunning()) {
            mSwitchConsoleAnimator.end();
        }

        // The height is read before anything moves; it is the distance the panel slides down.
        int originHeight = mAICreatePanel.getMeasuredHeight();
        mAICreatePanel.cancelSwitchAnimation();
        if (anim) {
            AnimatorSet consoleAnimatorSet = new AnimatorSet();
            final float from = 0, to = originHeight;
            mSwitchConsoleAnimator =
                    ObjectAnimator.ofFloat(mAICreatePanel, "translationY", from, to);
            mSwitchConsoleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Keyboard outcome: with closeInputSoft false and the keyboard hidden,
                    // showInputSoft(true, type) runs; with closeInputSoft false and the keyboard
                    // up, hideInputSoftWithType(true, type) runs; with closeInputSoft true, a
                    // keyboard still up is hidden first and then hideInputSoftWithType(false,
                    // type) runs.
                    if (closeInputSoft && mInputSoftCallback.isShowing()) {
                        mInputSoftCallback.hideInputSoft();
                    }
                    if (closeInputSoft || mInputSoftCallback.isShowing()) {
                        mInputSoftCallback.hideInputSoftWithType(!closeInputSoft, currentCloseType);
                    } else {
                        mInputSoftCallback.showInputSoft(true, currentCloseType);
                    }
                    // The toolbar margin follows the keyboard state only after the keyboard calls
                    // above.
                    if (mInputSoftCallback.isShowing()) {
                        updateToolbarPositionByKeyboardHeight(mLastKeyboardHeight, false, currentCloseType);
                    } else {
                        updateToolbarPositionByKeyboardHeight(0, false, currentCloseType);
                    }
                    ViewGroup.MarginLayoutParams panelParams = (ViewGroup.MarginLayoutParams) mAICreatePanel.getLayoutParams();
                    panelParams.bottomMargin = 0;
                    mAICreatePanel.setLayoutParams(panelParams);
                    // The listener hears of the close before the closing flag is cleared and the
                    // panel state is set to -1.
                    if (mOnStateChangeListener != null) {
                        mOnStateChangeListener.onPanelClosed(mAICreatePanel, showFullPanel, isForAIReplaceText, currentCloseType);
                    }
                    // onAICreatePanelCloseUpdate sets this on each frame of the slide; it is
                    // cleared only here, at the end.
                    mIsClosingAICreatePanel = false;
                    mAICreatePanel.onStateChanged(-1);
                    if (mSwitchSheetCallback != null) { // 不可见直接切换
                        mSwitchSheetCallback.onSheetVisibilityChanged(true);
                    }
                    // 直接变高
                    refreshToolbarHeight();
                    // GONE is set last, after the toolbar height has started animating back.
                    mAICreatePanel.setVisibility(GONE);
                }
            });
            mSwitchConsoleAnimator.addUpdateListener(this::onAICreatePanelCloseUpdate);

            if (mOnStateChangeListener != null) {
                AnimatorSet animator = mOnStateChangeListener.getSwitchAnimator(false);
                consoleAnimatorSet.playTogether(mSwitchConsoleAnimator, animator);
            } else {
                consoleAnimatorSet.playTogether(mSwitchConsoleAnimator);
            }
            // A duration set on the AnimatorSet applies to every child, so both animations run for
            // 300 ms.
            consoleAnimatorSet.setDuration(300);
            consoleAnimatorSet.start();
        } else {
            // A running height switch is ended so it does not keep resizing a panel that is about
            // to be hidden.
            AnimatorSet animatorSet = mAICreatePanel.getPanelHeightSwitchAnimator();
            if (animatorSet != null) {
                LogUtils.d("RichEditorSheet", "close aiCreatePanel,stop panel height switch animator");
                animatorSet.end();
            }
            // On the immediate path the panel is hidden before the keyboard and listener steps,
            // the reverse of the animated order.
            mAICreatePanel.setVisibility(GONE);
            ViewGroup.MarginLayoutParams panelParams = (ViewGroup.MarginLayoutParams) mAICreatePanel.getLayoutParams();
            panelParams.bottomMargin = 0;
            mAICreatePanel.setLayoutParams(panelParams);

            // 不可见直接切换
            if (mSwitchSheetCallback != null) {
                mSwitchSheetCallback.onSheetVisibilityChanged(true);
            }
            if (closeInputSoft && mInputSoftCallback.isShowing()) {
                mInputSoftCallback.hideInputSoft();
            }
            if (closeInputSoft || mInputSoftCallback.isShowing()) {
                mInputSoftCallback.hideInputSoftWithType(!closeInputSoft, currentCloseType);
            } else {
                mInputSoftCallback.showInputSoft(true, currentCloseType);
            }
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onPanelClosed(mAICreatePanel, showFullPanel, isForAIReplaceText, currentCloseType);
                // Here the listener's switch animator is started at once and null-checked, since
                // no slide runs alongside it.
                AnimatorSet animator = mOnStateChangeListener.getSwitchAnimator(false);
                if (animator != null) {
                    animator.start();
                }
            }
            if (mInputSoftCallback.isShowing()) {
                // Passes close type 1 instead of currentCloseType;
                // updateToolbarPositionByKeyboardHeight ignores that argument.
                updateToolbarPositionByKeyboardHeight(mLastKeyboardHeight, false, 1);
            } else {
                updateToolbarPositionByKeyboardHeight(0, false, 1);
            }
            // 直接变高
            refreshToolbarHeight();
            mAICreatePanel.onStateChanged(-1);
        }
    }

    private void clearConsoleViews() {
        // Runs from a delayed post, so it rechecks the console.
        if (mConsole != null) {
            mConsole.removeAllViews();
        }
    }

    /**
     * Runs on every frame of the close slide: it ends any panel height switch still running and
     * marks the panel as closing.
     */
    private void onAICreatePanelCloseUpdate(ValueAnimator animation) {
        // 关闭的时候提前结束面板高度切换动画
        AnimatorSet animatorSet = mAICreatePanel.getPanelHeightSwitchAnimator();
        if (animatorSet != null) {
            LogUtils.d("RichEditorSheet", "close aiCreatePanel animator running,stop panel height switch animator");
            animatorSet.end();
        }
        mIsClosingAICreatePanel = true;
    }

    /**
     * Called 300 ms after animateOutCurrentState; it always closes without animation and with
     * showFullPanel false.
     */
    private void closeAICreatePanelDelayed(final boolean closeInputSoft, final int currentCloseType, final boolean isForAIReplaceText) {
        closeAICreatePanelInternal(closeInputSoft, false, false, currentCloseType, isForAIReplaceText);
    }

    /**
     * Each frame writes the animated height into the console and clears the selection through
     * rememberToolTypeAndClear, which also schedules clearConsoleViews.
     */
    private void onConsoleCollapseUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams lp = mConsole.getLayoutParams();
        lp.height = value;
        mConsole.setLayoutParams(lp);
        mIsFromToolsCloseInputSoft = false;
        // 记下最后的选择工具栏是方便改变大小的时候更新
        rememberToolTypeAndClear();
    }

    /**
     * Each frame writes the animated height into the console and brings the toolbar selection
     * back.
     */
    private void onConsoleExpandUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams lp = mConsole.getLayoutParams();
        lp.height = value;
        mConsole.setLayoutParams(lp);
        mIsFromToolsCloseInputSoft = false;
        mToolbar.restoreSelection();
    }

    /**
     * Passes each translation frame of the open slide on to the listener.
     */
    private void onAICreatePanelOpenUpdate(ValueAnimator animation) {
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onPanelTranslationUpdate(mAICreatePanel);
        }
    }

    /**
     * Posted from expandAICreatePanel, so the slide starts after the panel has been made visible.
     * PanelCloseAnimatorListener sets the panel margin when the slide starts and moves focus when
     * it ends.
     */
    private void startAICreatePanelOpenAnimation(ValueAnimator animator, AnimatorSet animatorSet) {
        animator.addListener(new PanelCloseAnimatorListener(this));

        if (mOnStateChangeListener != null) {
            AnimatorSet set = mOnStateChangeListener.getSwitchAnimator(true);
            animatorSet.playTogether(animator, set);
        } else {
            animatorSet.playTogether(animator);
        }
        // As in the close path, the 300 ms set duration applies to both the panel slide and the
        // listener's animator.
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Both branches set state 0; the selection is reset only when the panel reports that a restore
     * is needed.
     */
    private void onAICreatePanelShown() {
        if (mAICreatePanel.isRestoreNeeded()) {
            mAICreatePanel.onStateChanged(0);
            mAICreatePanel.resetSelection();
        } else {
            mAICreatePanel.onStateChanged(0);
        }
    }

    /**
     * End action of the large-screen hide; it leaves mIsHiding alone, because that path never sets
     * it.
     */
    private void onToolbarHideEnd(ViewGroup toolbar) {
        collapseConsoleAnimated();
        isPendingHide = false;
        setVisibility(GONE);
        // The parent's translation goes back to 0 once the sheet is GONE, so it does not stay
        // shifted off screen.
        toolbar.setTranslationY(0);
        rememberToolTypeAndClear();
    }

    /**
     * End action of the normal hide; it also clears mIsHiding, which hide set before the slide.
     */
    private void onToolbarHideEndAndReset(ViewGroup toolbar) {
        collapseConsoleAnimated();
        isPendingHide = false;
        setVisibility(GONE);
        toolbar.setTranslationY(0);
        rememberToolTypeAndClear();
        mIsHiding = false;
    }

    /**
     * Posted 405 ms after a hide starts, just past the longest 400 ms slide. ViewPropertyAnimator
     * skips withEndAction when the animation is cancelled, as in showSheet, so this clears the
     * flag in that case.
     */
    private void clearHidingFlag() {
        mIsHiding = false;
    }

    /**
     * The close button closes with closeInputSoft false, type 0 and isForAIReplaceText false, and
     * only while mCloseable is true.
     */
    private void onAICreatePanelCloseClick(View v) {
        if (mCloseable) {
            closeAICreatePanel(false, 0, false);
        } else {
            LogUtils.d("RichEditorSheet", "it is creating , can not close");
        }
    }

    private static void onSheetClick(View v) {
        // no-op to consume touch events
    }

    /**
     * Same as onToolbarHeightUpdate: it writes each animated value into the toolbar box height.
     */
    private void onToolbarAnimatorUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams lp = mToolbarBoxLy.getLayoutParams();
        lp.height = value;
        mToolbarBoxLy.setLayoutParams(lp);
    }

    /**
     * Posted 100 ms after the keyboard reaches 0 on large screens, so a report that follows
     * shortly after still takes the tool branch.
     */
    private void clearFromToolsFlag() {
        mIsFromToolsCloseInputSoft = false;
    }

    private static void applyFontStyleToButton(int drawableId, boolean select, NewFontStyleDraggableButton button) {
        button.setColorAndUpdate(drawableId, select);
    }

    private void onToolbarHeightUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams lp = mToolbarBoxLy.getLayoutParams();
        lp.height = value;
        mToolbarBoxLy.setLayoutParams(lp);
    }

    /**
     * Reports the tool name with type "1" for an expand and "2" for a collapse or keyboard
     * restore.
     */
    private void reportToolbarClick(String name, boolean isExpand) {
        StatisticsUtils.reportEvent(
                "040|69|15|10",
                true,
                "btm_name", name,
                "type", isExpand ? "1" : "2"
        );
    }

    /**
     * 恢复最近选中的工具对应的控制台并展开
     */
    public void restoreLastToolConsole() {
        // Types 1 to 5 refill the console, which clearConsoleViews may have emptied.
        if (mLastToolType == 1) {
            mConsole.showEffectPacksConsole();
        } else if (mLastToolType == 2) {
            mConsole.showFontStyleConsole();
        } else if (mLastToolType == 3) {
            mConsole.showParagraphStyleConsole();
        } else if (mLastToolType == 4) {
            mConsole.showPhotosConsole();
        } else if (mLastToolType == 5) {
            mConsole.showAttachmentConsole();
        }
        // The console expands even when no tool was remembered (type 0), in which case it is not
        // refilled.
        expandConsole(true);
    }

    /**
     * Refreshes colors on the toolbar, the AI panel if it was inflated and the history dialog if
     * it is showing, and hides every console panel.
     */
    public void releaseResources() {
        mToolbar.refreshColors();
        mConsole.hideAllPanels();
        if (mAICreatePanel != null) {
            mAICreatePanel.refreshColors();
        }

        if (mHistoryCommandsDialog != null && mHistoryCommandsDialog.isShowing()) {
            mHistoryCommandsDialog.refreshColors();
        }
    }

    /**
     * Always animated, so the toolbar is always made visible when the animation starts.
     */
    public void refreshToolbarHeight() {
        animateToolbarHeight(true);
    }

    /**
     * 更新工具栏高度
     *
     * @param anim true 执行动画
     */
    public void animateToolbarHeight(boolean anim) {

        // Brings the toolbar box back to the collapsed height while the keyboard shows and to the
        // normal height otherwise, and makes it visible.
        LogUtils.d("RichEditorSheet", "toolBarAnimator anim = " + anim);
        int normalHeight = getResources().getDimensionPixelOffset(2131165661);
        int collapsedHeight = getResources().getDimensionPixelOffset(2131165662);

        final int startHeight = mToolbarBoxLy.getMeasuredHeight();

        int toHeight = normalHeight;
        ViewGroup.LayoutParams params = mToolbarBoxLy.getLayoutParams();
        // Without animation the height is set only when the toolbar has no height yet, for example
        // after hideToolBar set it to 0; otherwise only the visibility changes.
        if (startHeight == 0 || anim || params.height == 0) { // 如果是第一次或者当前布局参数为0，则更新高度
            if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
                toHeight = collapsedHeight;
            }
            if (anim) {
                // Animates from the current measured height, so an animation that is cut short
                // resumes from where the toolbar is now.
                ValueAnimator toolbarAnimator = ObjectAnimator.ofInt(startHeight, toHeight);
                toolbarAnimator.addUpdateListener(this::onToolbarAnimatorUpdate);
                toolbarAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Visibility is set when the animation starts, so a toolbar growing from 0
                        // can be seen while it grows.
                        mToolbarBoxLy.setVisibility(VISIBLE);
                    }
                });
                toolbarAnimator.start();
            } else {
                LogUtils.d("RichEditorSheet", "toolBarAnimator" + " from = " + startHeight + ",to = " + toHeight);

                params.height = toHeight;
                mToolbarBoxLy.setLayoutParams(params);
                mToolbarBoxLy.setVisibility(VISIBLE);
            }
        } else {
            mToolbarBoxLy.setVisibility(VISIBLE);
        }
    }

    /**
     * 根据键盘高度更新console的高度
     *
     * @param keyboardHeight 键盘高度
     * @return 控制台高度是否变化
     */
    public boolean updateConsoleHeight(int keyboardHeight, int currentCloseType) {
        // Called with each keyboard height. It resizes the console, or the AI panel through its
        // controller, and reports whether that height changed. The console behaves in one of three
        // ways: it stays at its maximum while a tool click hides the keyboard, it gives way to a
        // rising keyboard, or it tracks a falling one.
        LogUtils.d("RichEditorSheet", "<updateConsoleHeight> keyboardHeight: " + keyboardHeight + " , mFragmentBottom = " + mFragmentBottom);

        // Stored before the early returns, so setFragmentBottom always works from the latest raw
        // value.
        this.mKeyboardHeight = keyboardHeight;

        // Keyboard 900 px with fragment bottom 100 px gives 800 px; with fragment bottom 1000 px
        // the value clamps to 0.
        int finalKeyboardHeight = keyboardHeight - mFragmentBottom;
        finalKeyboardHeight = Math.max(0, finalKeyboardHeight);

        FrameLayout consoleBox = getRichEditorConsole();
        ViewGroup.LayoutParams params = consoleBox.getLayoutParams();
        // A repeated height changes nothing and returns false.
        if (finalKeyboardHeight == mLastKeyboardHeight) {
            LogUtils.d("RichEditorSheet", "<updateConsoleHeight> keyboardHeight == mLastKeyboardHeight : " + finalKeyboardHeight);
            return false;
        }

        // With a full-screen AI panel and no toolbar, the console is forced to 0 and
        // mLastKeyboardHeight is left as it was.
        if ((mToolbarBoxLy == null || mToolbarBoxLy.getVisibility() == GONE) && mAICreationPanelController.isFullScreen()) {
            LogUtils.d("RichEditorSheet", "<updateConsoleHeight> mToolbarBoxLy not show");
            params.height = 0;
            consoleBox.setLayoutParams(params);
            return false;
        }
        // 是否是展开动作
        boolean isExpandAction = finalKeyboardHeight > mLastKeyboardHeight;
        // Growth is ignored while the editor lacks window focus; mLastKeyboardHeight keeps its old
        // value, so a later report can still count as growth.
        if (mContentEditText != null && !mContentEditText.hasWindowFocus() && isExpandAction) {
            return false;
        }

        if (mToolbarBoxLy != null) {
            // The toolbar margin goes back to 0, since the console below it now takes up the
            // keyboard's space.
            updateToolbarPositionByKeyboardHeight(0, false, currentCloseType);
        }


        if (mSwitchConsoleAnimator != null && mSwitchConsoleAnimator.isRunning()) {
            mSwitchConsoleAnimator.end(); // 结束动画去做控制台高度变化，不然两个抢参数会出问题
        }
        // Updated only once all early returns have been passed.
        mLastKeyboardHeight = finalKeyboardHeight;

        // While the AI panel shows, the controller handles the height, any open console is
        // collapsed, and the result is the panel's change rather than the console's.
        if (mAICreationPanelController.isPanelShowing()) {
            boolean panelHeightChanged = mAICreationPanelController.updateKeyboardHeight(finalKeyboardHeight);

            if (isConsoleExpanded()) {
                collapseConsoleAnimated();
            }
            mAICreationPanelController.onInputSoftVisibilityChanged(mInputSoftCallback.isShowing());
            return panelHeightChanged;
        }

        boolean heightChanged;
        int oldHeight = params.height;
        LogUtils.d("RichEditorSheet", "<updateConsoleHeight> mIsFromToolsCloseInputSoft : " + mIsFromToolsCloseInputSoft + " , isExpandAction = " + isExpandAction);
        // Tool branch: the keyboard is closing because a tool was clicked, so the console grows to
        // take its place.
        if (mIsFromToolsCloseInputSoft) { // 从工具栏触发的收拢
            // The flag is cleared once the keyboard is fully gone; on large screens this waits 100
            // ms.
            if (finalKeyboardHeight == 0) {
                if (ScreenUtils.isLargeScreen(getContext())) { // 大屏延迟清除标记
                    postDelayed(this::clearFromToolsFlag, 100);
                } else {
                    mIsFromToolsCloseInputSoft = false;
                }
            }
            // realKeyBoardHeight is the full keyboard height as PickerUtils reports it, minus the
            // offset; it serves as the reference for the scale, while finalKeyboardHeight is the
            // current height.
            int realKeyBoardHeight = PickerUtils.getKeyboardHeight() - mFragmentBottom;
            LogUtils.d("RichEditorSheet", "<updateConsoleHeight> realKeyBoardHeight : " + realKeyBoardHeight + " , params.height = " + params.height + " , mConsoleMaxHeightInWindow = " + mConsoleMaxHeight);
            if (realKeyBoardHeight < mConsoleMaxHeight) {
                // 衰减比例，限制在 [0, 1]
                float scale = finalKeyboardHeight * 1.0F / realKeyBoardHeight;
                if (scale < 0F) {
                    scale = 0F;
                } else if (scale > 1F) {
                    scale = 1F;
                }
                // With a maximum of 800, real 600 and current 300, the scale is 0.5 and the height
                // is 800 − 0.5 × 200 = 700. At current 0 the height reaches 800. Because of the
                // max it never drops below the console's present height.
                params.height = (int) Math.max(mConsoleMaxHeight - scale * (mConsoleMaxHeight - realKeyBoardHeight), params.height);
            } else {
                // When the keyboard is at least the maximum height, the console holds at least the
                // maximum and stays as tall as the keyboard while the keyboard is taller.
                params.height = Math.max(finalKeyboardHeight, mConsoleMaxHeight);
            }
        } else if (isExpandAction) { //键盘展开
            // A keyboard rising over an open tool remembers that tool and clears the selection, so
            // restoreLastToolConsole can bring it back.
            if (mToolbar.getSelectToolType() != 0) { // 工具栏展开后，添加输入法，这个时候记住当前的状态
                rememberToolTypeAndClear();
            }
            int realKeyBoardHeight = PickerUtils.getKeyboardHeight() - mFragmentBottom;
            LogUtils.d("RichEditorSheet", "<updateConsoleHeight> realKeyBoardHeight : " + realKeyBoardHeight + " , params.height = " + params.height + " , mConsoleMaxHeightInWindow = " + mConsoleMaxHeight);
            if (mConsoleMaxHeight > realKeyBoardHeight) {
                if (params.height > realKeyBoardHeight) { // 开始执行衰减运动
                    // 衰减比例，限制在 [0, 1]
                    float scale = finalKeyboardHeight * 1.0F / realKeyBoardHeight;
                    if (scale < 0F) {
                        scale = 0F;
                    } else if (scale > 1F) {
                        scale = 1F;
                    }
                    // The console gives way to the rising keyboard. With a maximum of 800, real
                    // 600 and console 800: at current 300 it shrinks to 700, and at current 600
                    // (scale 1) it reaches 600. The min means it never grows here.
                    params.height = (int) Math.min(mConsoleMaxHeight - scale * (mConsoleMaxHeight - realKeyBoardHeight), params.height);
                } else {
                    // A console no taller than the keyboard grows with the keyboard but never
                    // shrinks here.
                    params.height = Math.max(finalKeyboardHeight, params.height);
                }
            } else {
                params.height = Math.max(finalKeyboardHeight, params.height);
            }
        } else { // 键盘收起
            // When the keyboard closes without a tool click, the console follows its height
            // exactly.
            params.height = finalKeyboardHeight;
            // A hide waiting on the keyboard continues here. If the keyboard still reports as
            // showing, hide only sets the pending flag again and returns.
            if (isPendingHide && !mIsHiding) {
                // 键盘收起后隐藏
                hide();
            }

            // The pending flag is cleared only once the keyboard has fully closed.
            if (finalKeyboardHeight == 0 && isPendingHide) {
                isPendingHide = false;
            }
        }
        heightChanged = oldHeight != params.height;
        consoleBox.setLayoutParams(params);

        // The toolbar height is left alone while the sheet is hiding or waiting to hide.
        if (!isPendingHide && !mIsHiding) {
            updateToolbarHeight(params.height, false, currentCloseType);
        }

        return heightChanged;
    }

    /**
     * 更新分割线
     *
     * @param resId 资源数组
     */
    public void updateDividerPanelAppearance(int[] resId) {
        // A null or empty array is rejected and not cached.
        if (resId == null || resId.length == 0) {
            LogUtils.e("RichEditorSheet", "<updateDividerPanelAppearance> splitStyleSelectDrawableId == null");
            return;
        }
        LogUtils.d("RichEditorSheet", "<updateDividerPanelAppearance> isEffectPacksConsoleInit() = " + mConsole.hasEffectPacksConsole());
        if (mConsole.hasEffectPacksConsole()) {
            List<DividerDraggableButton> btnList = mConsole.getEffectPacksConsole().getDividerDraggableButtons();
            for (int index = 0; index < btnList.size(); index++) {
                DividerDraggableButton btn = btnList.get(index);
                // The index is clamped to the array, so with five buttons and three drawables,
                // buttons 3 and 4 both use the last one.
                btn.setImageResource(resId[ Math.max(0, Math.min(index, resId.length - 1))]);
            }
        }
        // Cached even when the effect packs console does not exist yet; onEffectPacksClick applies
        // it again later.
        mSplitStyleSelectDrawableId = resId;
    }

    /**
     * 更新字体样式面板
     *
     * @param drawableId 字体样式
     * @param select     是否选中
     */
    public void updateFontStylePanelAppearance(int drawableId, boolean select) {
        // Applies the drawable and selection to every font style button in the effect packs
        // console, if it exists, and caches both values for onEffectPacksClick.
        LogUtils.d("RichEditorSheet", "<updateFontStylePanelAppearance> isEffectPacksConsoleInit(): "
                + mConsole.hasEffectPacksConsole());
        if (mConsole.hasEffectPacksConsole()) {
            List<NewFontStyleDraggableButton> btnList = mConsole.getEffectPacksConsole().getFontStyleDraggableButtons();
            btnList.forEach(button -> applyFontStyleToButton(drawableId, select, button));
        }
        this.mFontStyleSelectDrawableId = drawableId;
        this.mFontStyleSelect = select;
    }

    /**
     * 更新符号面板外观
     *
     * @param resId 资源id
     */
    public void updateSymbolPanelAppearance(int[] resId) {
        // Same rules as updateDividerPanelAppearance, applied to the symbol buttons.
        if (resId == null || resId.length == 0) {
            LogUtils.e("RichEditorSheet", "<updateSymbolPanelAppearance> symbolStyleSelectDrawableId == null");
            return;
        }
        LogUtils.d("RichEditorSheet", "<updateSymbolPanelAppearance> isEffectPacksConsoleInit() = "
                + mConsole.hasEffectPacksConsole());
        if (mConsole.hasEffectPacksConsole()) {
            List<SymbolDraggableButton> btnList = mConsole.getEffectPacksConsole().getSymbolDraggableButtons();
            for (int index = 0; index < btnList.size(); index++) {
                SymbolDraggableButton btn = btnList.get(index);
                btn.setImageResource(resId[Math.max(0, Math.min(index, resId.length - 1))]);
            }
        }
        this.mSymbolStyleSelectDrawableId = resId;
    }

    /**
     * 根据键盘高度更新 toolbar 的底部边距，使其紧贴在键盘上方
     *
     * @param keyboardHeight 键盘高度
     */
    public void updateToolbarPositionByKeyboardHeight(int keyboardHeight, boolean anim, int currentCloseType) {
        // Only the bottom margin is changed; the anim and currentCloseType arguments are not read.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mToolbarBoxLy.getLayoutParams();
        LogUtils.d("RichEditorSheet", "updateToolbarPositionByKeyboardHeight keyboardHeight = " + keyboardHeight +
                ", mToolbarBoxLy bottomMargin = " + params.bottomMargin);
        // An unchanged margin skips setLayoutParams and so avoids requesting a new layout.
        if (params.bottomMargin == keyboardHeight) {
            return;
        }
        params.bottomMargin = keyboardHeight;
        mToolbarBoxLy.setLayoutParams(params);
    }

    /**
     * Sets mConsoleMaxHeight from the grid width and passes the grid change on to the toolbar and
     * console. This overwrites the value from updateConsoleMaxHeight; whichever runs last wins.
     */
    public void onResponsiveGridChanged(GridOp gridOp) {
        int totalW = gridOp.getGridLayout().getWidth();
        int margin;
        // Say small 10, medium 20, large 30 and collapsed toolbar 40. A width under 80 takes this
        // branch, a width over 90 gets mGridMarginMax, and a width of 80 to 90 gets
        // mGridMarginLarge.
        if (totalW < mGridMarginSmall + mCollapsedToolbarHeight + mGridMarginLarge) {
            // The top margin is the status bar height. A floating window adds the action bar
            // height and 4 dp, and split screen uses the action bar height alone.
            int topMargin = StatusBarUtils.getStatusBarHeight();
            if (ScreenUtils.isFloatingWindow(mActivity)) {
                topMargin = StatusBarUtils.getStatusBarHeight() + StatusBarUtils.getActionBarHeight() + DisplayUtils.dpToPx(4f);
            } else if (ScreenUtils.isSplitScreen(mActivity)) {
                topMargin = StatusBarUtils.getActionBarHeight();
            }
            margin = totalW - mGridMarginSmall - mCollapsedToolbarHeight - topMargin;
        } else if (totalW > mGridMarginMedium + mCollapsedToolbarHeight + mGridMarginLarge) {
            margin = mGridMarginMax;
        } else {
            margin = mGridMarginLarge;
        }
        mConsoleMaxHeight = margin;

        // Both are null-checked, because this may run before onFinishInflate.
        if (mToolbar != null) {
            mToolbar.onBreakPointChange(gridOp);
        }
        if (mConsole != null) {
            mConsole.onBreakPointChange(gridOp);
        }
    }

    public void closeAICreatePanel(final boolean closeInputSoft, final int currentCloseType, final boolean isForAIReplaceText) {
        // An open history dialog comes first: the call only cancels it and leaves the panel open.
        if (mHistoryCommandsDialog != null && mHistoryCommandsDialog.isShowing()) {
            mHistoryCommandsDialog.cancel();
            return;
        }
        LogUtils.d("RichEditorSheet", "closeAICreatePanel, closeInputSoft = " + closeInputSoft
                + ", closeType = " + currentCloseType);

        // Close types 100 and 102 close at once with showFullPanel false, and this path also
        // starts the listener's switch animator.
        if (currentCloseType == 100
                || currentCloseType == 102) {
            closeAICreatePanelInternal(closeInputSoft, false, false, currentCloseType, isForAIReplaceText);

            if (mOnStateChangeListener != null) {
                AnimatorSet animatorSet = mOnStateChangeListener.getSwitchAnimator(false);
                animatorSet.start();
            }
            mCloseable = true;
            return;
        }

        // With no panel inflated nothing is closed, but mCloseable is still reset.
        if (mAICreatePanel != null) {
            // For any panel state other than 0 or 1, the current state animates out first and the
            // panel closes without animation 300 ms later. States 0 and 1 slide the panel down
            // with showFullPanel true.
            if (mAICreatePanel.getPanelState() != 1
                    && mAICreatePanel.getPanelState() != 0) {
                mAICreatePanel.animateOutCurrentState();
                if (mOnStateChangeListener != null) {
                    AnimatorSet animatorSet = mOnStateChangeListener.getSwitchAnimator(false);
                    animatorSet.start();
                }
                mAICreatePanel.postDelayed(() -> {
                    closeAICreatePanelDelayed(closeInputSoft, currentCloseType, isForAIReplaceText);
                }, 300);
            } else {
                closeAICreatePanelInternal(closeInputSoft, true, true, currentCloseType, isForAIReplaceText);
            }
        }
        mCloseable = true;
    }

    public void collapseConsoleAnimated() {
        collapseConsole(true);
    }

    public void collapseConsole(boolean anim) {
        LogUtils.d("RichEditorSheet", "collapseConsole");

        // The callback hears of the collapse before any height changes.
        if (mSwitchConsoleCallback != null) {
            mSwitchConsoleCallback.onConsoleExpandChanged(false);
        }

        if (mSwitchConsoleAnimator != null && mSwitchConsoleAnimator.isRunning()) {
            mSwitchConsoleAnimator.end(); // 结束动画去做控制台高度变化，不然两个抢参数会出问题
        }
        // The animation runs from the current measured height down to 0. The immediate path sets 0
        // and performs the per-frame steps once.
        if (anim) {
            mSwitchConsoleAnimator =
                    ObjectAnimator.ofInt( mConsole.getMeasuredHeight(), 0);
            mSwitchConsoleAnimator.addUpdateListener(this::onConsoleCollapseUpdate);
            mSwitchConsoleAnimator.start();
        } else {
            ViewGroup.LayoutParams lp = mConsole.getLayoutParams();
            lp.height = 0;
            mConsole.setLayoutParams(lp);
            mIsFromToolsCloseInputSoft = false;
            // 记下最后的选择工具栏是方便改变大小的时候更新
            rememberToolTypeAndClear();
        }
        // The toolbar animates back even when the console change was immediate, using close type
        // 104.
        updateToolbarHeight(0, true, 104);
    }

    /**
     * 输入法显示时收起输入法，否则收起控制台
     */
    public void hideSheet() {
        // Does one step per call: with the keyboard up, the console is left untouched.
        if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
            // 当前输入法展开 先收输入法
            mInputSoftCallback.hideInputSoft();
        } else {
            // 收起控制台
            collapseConsoleAnimated();
        }
    }

    public void expandConsoleAnimated() {
        expandConsole(true);
    }

    /**
     * 展开控制台
     */
    public void expandConsole(boolean anim) {
        // Opens the console to mConsoleMaxHeight. Unlike collapse, the animation always starts
        // from 0, whatever the present height.
        LogUtils.d("RichEditorSheet", "expandConsole");
        if (mSwitchConsoleCallback != null) {
            mSwitchConsoleCallback.onConsoleExpandChanged(true);
        }

        if (mSwitchConsoleAnimator != null && mSwitchConsoleAnimator.isRunning()) {
            mSwitchConsoleAnimator.end(); // 结束动画去做控制台高度变化，不然两个抢参数会出问题
        }
        if (anim) {
            mSwitchConsoleAnimator =
                    ObjectAnimator.ofInt(0, mConsoleMaxHeight);
            mSwitchConsoleAnimator.addUpdateListener(this::onConsoleExpandUpdate);
            mSwitchConsoleAnimator.start();

        } else {
            ViewGroup.LayoutParams lp = mConsole.getLayoutParams();
            lp.height = mConsoleMaxHeight;
            mConsole.setLayoutParams(lp);
            mIsFromToolsCloseInputSoft = false;
            mToolbar.restoreSelection();
        }
        // Passing the maximum height makes the animated toolbar target the collapsed height.
        updateToolbarHeight(mConsoleMaxHeight, true, 104);
    }

    public void expandAICreatePanel(boolean anim) {
        if (mSwitchConsoleAnimator != null && mSwitchConsoleAnimator.isRunning()) {
            mSwitchConsoleAnimator.end();
        }
        // The slide distance is the panel height constant plus its bottom margin constant; the
        // panel starts that far down and rises to 0.
        int to = AICreatePanelConstants.PANEL_HEIGHT
                + AICreatePanelConstants.PANEL_MARGIN_BOTTOM;
        float from = 0;
        LogUtils.d("RichEditorSheet", "expandAICreatePanel visibility = " + mAICreatePanel.getVisibility()
                + ", to = " + to + ", from = 0, anim = " + anim);

        if (anim) {
            AnimatorSet consoleAnimatorSet = new AnimatorSet();
            mSwitchConsoleAnimator =
                    ObjectAnimator.ofFloat(mAICreatePanel, "translationY", to, from);
            mSwitchConsoleAnimator.addUpdateListener(this::onAICreatePanelOpenUpdate);
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onPanelPreOpen(mAICreatePanel);
            }
            // The offset is applied before the panel becomes visible, so it never appears at its
            // resting place before sliding.
            mAICreatePanel.setTranslationY(to);
            mAICreatePanel.setVisibility(VISIBLE);
            // Stored in the shared field so that updateConsoleHeight, console expand and collapse,
            // and the close path can end it.
            setSwitchConsoleAnimator(mSwitchConsoleAnimator);
            final ValueAnimator openAnimator = mSwitchConsoleAnimator;
            // The local copy is captured because the shared field may be replaced before the
            // posted start runs.
            mAICreatePanel.post(() -> startAICreatePanelOpenAnimation(
                    openAnimator, consoleAnimatorSet));
        } else {
            // Without animation the margin is set and the keyboard restored at once. The listener
            // then gets pre-open, translation update and opened in that order, and focus goes to
            // the edit field 50 ms later, only if a listener is set.
            mAICreatePanel.setVisibility(VISIBLE);
            ViewGroup.MarginLayoutParams panelParams = (ViewGroup.MarginLayoutParams) mAICreatePanel.getLayoutParams();
            panelParams.bottomMargin = mLastKeyboardHeight;
            mAICreatePanel.setLayoutParams(panelParams);
            if (mInputSoftCallback != null && !mInputSoftCallback.isShowing()) {
                mInputSoftCallback.restoreInputSoft();
            }
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onPanelPreOpen(mAICreatePanel);
                mOnStateChangeListener.onPanelTranslationUpdate(mAICreatePanel);
                mOnStateChangeListener.onPanelOpened(mAICreatePanel);
                postDelayed(mAICreatePanel::requestEditFocus, 50);
            }
        }

        // Posted in both paths, so it runs soon after the open begins, well before a 300 ms slide
        // ends.
        post(this::onAICreatePanelShown);
    }

    /**
     * 隐藏整个面板
     */
    public void hide() {
        // Has three flows. On a large screen with an active input method, the keyboard is hidden
        // and the parent slides down at the same time. With the keyboard up elsewhere, it only
        // marks a pending hide, which updateConsoleHeight continues once the keyboard has closed.
        // Otherwise the parent slides down and the sheet becomes GONE.
        boolean isLargeScreen = ScreenUtils.isLargeScreen(getContext());
        // InputMethodManager.isActive() with no argument is true when any view is active in the
        // input method, not just this sheet's editor.
        if (isLargeScreen && ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
            mInputSoftCallback.hideInputSoft();
            isPendingHide = true;
            final ViewGroup rootView = (ViewGroup) getParent();
            int measuredHeight = rootView.getMeasuredHeight();
            rootView.animate()
                    .translationY(measuredHeight)
                    .setDuration(200)
                    .withEndAction(() -> onToolbarHideEnd(rootView))
                    .start();
            return;
        }
        // The AI panel is closed before the keyboard check, so it closes even when the sheet hide
        // is postponed.
        if (mAICreationPanelController.isPanelShowing()) {
            mAICreationPanelController.closePanel(true, 0, false);
        }
        // The hide waits for the keyboard; updateConsoleHeight's falling-keyboard branch calls
        // hide again.
        if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
            // 先收起输入法，键盘收起后再隐藏
            isPendingHide = true;
            mInputSoftCallback.hideInputSoft();
            return;
        }
        // An already hidden sheet is left as it is, and the sheet callback is not told.
        if (getVisibility() == GONE) {
            LogUtils.i("RichEditorSheet", "<hide> gone");
            return;
        }
        final ViewGroup rootView = (ViewGroup) getParent();
        int measuredHeight = rootView.getMeasuredHeight();
        mIsHiding = true;
        rootView.removeCallbacks(null);
        // A hide that follows a pending hide slides for 400 ms with HIDE_INTERPOLATOR; a direct
        // hide takes 200 ms with the default interpolator.
        ViewPropertyAnimator animator = rootView.animate()
                .translationY(measuredHeight)
                .setDuration(isPendingHide ? 400 : 200);
        animator.setInterpolator(isPendingHide ? HIDE_INTERPOLATOR : null)
                .withEndAction(() -> onToolbarHideEndAndReset(rootView))
                .start();
        // Backup for when the end action never runs, for example when showSheet cancels the slide.
        rootView.postDelayed(this::clearHidingFlag, 405);
        // The callback is told at once, without waiting for the slide to finish.
        if (mSwitchSheetCallback != null) {
            mSwitchSheetCallback.onSheetVisibilityChanged(false);
        }
    }

    /**
     * 隐藏底部工具栏
     */
    public void hideToolBar() {
        LogUtils.d("RichEditorSheet", "hideToolBar");
        // A height of 0 makes a later animateToolbarHeight call set the height again.
        mToolbarBoxLy.setVisibility(GONE);

        ViewGroup.LayoutParams params = mToolbarBoxLy.getLayoutParams();
        params.height = 0;
        mToolbarBoxLy.setLayoutParams(params);
    }

    public AICreatePanel getAICreatePanel() {
        // Inflates the stub once and wires the history and close buttons, the controller and the
        // colors; later calls return the same panel.
        if (mAICreatePanel == null) {
            mAIPanelStub.inflate();
            mAICreatePanel = findViewById(R.id.ai_create_panel_root);
            ImageView closeButton = mAICreatePanel.findViewById(R.id.iv_ai_write_close);
            ImageView historyCommand = mAICreatePanel.findViewById(R.id.iv_history_command);
            historyCommand.setOnClickListener(new View.OnClickListener() {
                // Applying a command cancels the dialog, whose dismiss listener then restores the
                // keyboard if it was up before.
                private void pickHistoryCommand(AICommand command) {
                    mAICreatePanel.applyRecordedCommand(command, true);
                    mHistoryCommandsDialog.cancel();
                }

                @Override
                public void onClick(View view) {
                    // Repeated fast clicks are dropped.
                    if (FastClickUtils.isKeyFastClick(view)) {
                        return;
                    }

                    // The keyboard state is read before the keyboard is hidden below.
                    if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
                        mInputShowingBeforeHistory = true;
                    } else {
                        mInputShowingBeforeHistory = false;
                    }
                    LogUtils.d("RichEditorSheet", "showHistoryCommand isShowInput = " + mInputShowingBeforeHistory);
                    // A new dialog is built on every click and replaces the stored reference.
                    mHistoryCommandsDialog = new AICommandDialog(getContext(), mAICreatePanel.getAICommands(), command -> pickHistoryCommand(command));
                    AICommandReporter.reportHistoryShow();
                    // The keyboard is hidden before the dialog shows.
                    if (mInputSoftCallback != null && mInputSoftCallback.isShowing()) {
                        mInputSoftCallback.hideInputSoft();
                    }
                    mHistoryCommandsDialog.show();
                    mHistoryCommandsDialog.getWindow()
                            .setNavigationBarColor(getContext().getColor(2131099700));
                    mHistoryCommandsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Covers every way the dialog closes, including a command pick and a
                            // cancel from closeAICreatePanel.
                            if (mInputSoftCallback != null && mInputShowingBeforeHistory) {
                                mInputSoftCallback.restoreInputSoft();
                            }
                        }
                    });
                }
            });
            closeButton.setOnClickListener(this::onAICreatePanelCloseClick);
            // mContext is View's own context field.
            if (mAICreationPanelController != null) {
                mAICreationPanelController.initPanel(mContext, mAICreatePanel);
            }
            mAICreatePanel.refreshColors();
        }
        return mAICreatePanel;
    }

    public boolean isAICreatePanelAtMargin(int bottomMargin) {
        // True when no panel exists; the cast needs the panel to sit inside a LinearLayout.
        if (mAICreatePanel == null
                || bottomMargin == ((LinearLayout.LayoutParams) mAICreatePanel.getLayoutParams()).bottomMargin) { // 已经到达指定margin
            return true;
        }
        return false;
    }

    public boolean isPendingHide() {
        return isPendingHide;
    }

    public boolean isFromToolsCloseInputSoft() {
        return mIsFromToolsCloseInputSoft;
    }

    public boolean isToolbarVisible() {
        return mToolbarBoxLy != null && mToolbarBoxLy.getVisibility() == VISIBLE;
    }

    public boolean isSheetVisible() {
        return getVisibility() == VISIBLE;
    }

    public boolean isAICreatePanelShowing() {
        // Uses the panel's getViewVisibility, so a panel that is inflated but hidden counts as not
        // showing.
        return (mAICreatePanel != null) && (mAICreatePanel.getViewVisibility() != GONE);
    }

    public boolean isConsoleExpanded() {
        // Reads the measured height, which changes only after the next measure pass; just after
        // collapseConsole(false) this still reports true until layout runs.
        return mConsole.getMeasuredHeight() > 0;
    }

    public AICreationPanelController getAICreationPanelController() {
        return mAICreationPanelController;
    }

    public View getDivider() {
        return mDivider;
    }

    public int getLastKeyboardHeight() {
        return mLastKeyboardHeight;
    }

    public RichEditorConsole getRichEditorConsole() {
        return mConsole;
    }

    public RichEditorToolbar getRichEditorToolbar() {
        return mToolbar;
    }

    public ValueAnimator getSwitchConsoleAnimator() {
        return mSwitchConsoleAnimator;
    }

    public ViewGroup getToolbarBoxLy() {
        return mToolbarBoxLy;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // updateConsoleMaxHeight collapses an expanded console, so it is skipped while a tool
        // click is hiding the keyboard.
        if (!mIsFromToolsCloseInputSoft) {
            updateConsoleMaxHeight();
        }
        // On pads in multi-window mode the toolbar's full-screen mode is switched off; no other
        // case changes it here.
        if (DeviceUtils3.isPad()) {
            Context context = getContext();
            if (context instanceof Activity && ScreenUtils.isInMultiWindow((Activity) context)) {
                mToolbar.setFullScreenMode(false);
            }
        }

        // An open history dialog is passed the new configuration.
        if (mHistoryCommandsDialog != null && mHistoryCommandsDialog.isShowing()) {
            mHistoryCommandsDialog.updateConfiguration(newConfig);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the sheet's layout resource into this view before any child lookup.
        inflate(getContext(), 2131493137, this);
        mToolbarBoxLy = findViewById(R.id.fl_toolbar_box);
        mToolbar = findViewById(R.id.rich_editor_toolbar);
        mConsole = findViewById(R.id.rich_editor_console);
        mAIPanelStub = findViewById(R.id.ai_panel_stub);
        mDivider = findViewById(R.id.view_divider);

        // The controller is created here, so setInputSoftProxyCallback and
        // setOnSwitchSheetChangedCallback, which call into it, must come after inflation.
        mAICreationPanelController = new AICreationPanelController(mContext, this);
        mToolbar.setRichEditorToolbarCallBack(mToolbarCallback);
        // Sets the initial maximum console height for the starting configuration.
        updateConsoleMaxHeight(); // 初始化最大控制台高度
        setOnClickListener(RichEditorSheet::onSheetClick);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the toolbar is disabled every touch is intercepted, so no child gets it;
        // onTouchEvent then reports it as unhandled.
        if (!mToolbar.isEnabled()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // A mouse over the sheet always shows the arrow pointer.
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The sheet never consumes touches itself.
        return false;
    }

    public void setActivity(Activity activity) {
        // Used by onResponsiveGridChanged for its floating window and split screen checks.
        mActivity = activity;
    }

    /**
     * 设置对齐方式
     * @param align 对齐方式
     */
    public void setAlignment(int align) {
        LogUtils.d("RichEditorSheet", "<setAlignment> align: " + align);
        // Like the other style setters, it logs and passes the value to a console panel; mConsole
        // must exist.
        mConsole.getParagraphStyleConsole().setAlignment(align);
    }

    /**
     * 设置粗体
     * @param isActive 是否激活
     */
    public void setBold(boolean isActive) {
        LogUtils.d("RichEditorSheet", "<setBold> isActive: " + isActive);
        mConsole.getFontStyleConsole().setBold(isActive);
    }

    /**
     * 设置项目符号
     * @param bulletType 项目符号类型
     */
    public void setBullet(int bulletType) {
        LogUtils.d("RichEditorSheet", "<setBullet> bulletType: " + bulletType);
        mConsole.getParagraphStyleConsole().setBullet(bulletType);
    }

    public void setCloseable(boolean closeable) {
        mCloseable = closeable;
    }

    public void setContentEditText(LinedEditText editText) {
        this.mContentEditText = editText;
    }

    public LinedEditText getContentEditText() {
        return mContentEditText;
    }

    /**
     * 设置字体颜色
     * @param color 颜色值
     */
    public void setFontColor(int color) {
        LogUtils.d("RichEditorSheet", "<setFontColor> color: " + color);
        mConsole.getFontStyleConsole().setFontColor(color);
    }

    /**
     * 设置字体大小
     * @param size 字体大小
     */
    public void setFontSize(int size) {
        LogUtils.d("RichEditorSheet", "<setFontSize> size: " + size);
        mConsole.getFontStyleConsole().setFontSize(size);
    }

    /**
     * 设置 fragment 底部偏移
     * @param bottom 底部偏移
     */
    public void setFragmentBottom(int bottom) {
        LogUtils.d("RichEditorSheet", "setFragmentBottom: " + bottom);
        // Runs updateConsoleHeight again with the last raw keyboard height and close type 103.
        // Keyboard 900 px with a new bottom of 100 px gives 800 px.
        this.mFragmentBottom = bottom;
        updateConsoleHeight(mKeyboardHeight, 103);
    }

    /**
     * 设置高亮状态
     * @param isActive 是否激活
     */
    public void setHighlight(boolean isActive) {
        LogUtils.d("RichEditorSheet", "<setHighlight> isActive: " + isActive);
        mConsole.getFontStyleConsole().setHighlight(isActive);
    }

    public void setHistoryCommandsDialogDismiss(Activity activity) {
        if (mHistoryCommandsDialog == null || !mHistoryCommandsDialog.isShowing()) {
            return;
        }
        // The dialog is cancelled only while the activity is still alive.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        mHistoryCommandsDialog.cancel();
    }

    /**
     * 设置输入法代理回调
     * @param inputSoftProxyCallback 回调实现
     */
    public void setInputSoftProxyCallback(InputSoftCallback inputSoftProxyCallback) {
        this.mInputSoftCallback = inputSoftProxyCallback;
        // The same callback is given to the controller.
        mAICreationPanelController.setInputSoftCallback(mInputSoftCallback);
    }

    /**
     * 设置斜体状态
     * @param isActive 是否激活
     */
    public void setItalic(boolean isActive) {
        LogUtils.d("RichEditorSheet", "<setItalic> isActive: " + isActive);
        mConsole.getFontStyleConsole().setItalic(isActive);
    }

    /**
     * 设置AI创作面板状态监听器
     * @param listener 状态监听器
     */
    public void setOnStateChangeListener(OnAICreatePanelStateListener listener) {
        mOnStateChangeListener = listener;
        // Only a panel that is already inflated gets the listener here; getAICreatePanel does not
        // pass it on.
        if (mAICreatePanel != null) {
            mAICreatePanel.setOnStateChangeListener(listener);
        }
    }

    /**
     * 设置弹框切换回调(sheet)
     * @param listener 切换回调
     */
    public void setOnSwitchSheetChangedCallback(SheetSwitchCallback listener) {
        this.mSwitchSheetCallback = listener;
        mAICreationPanelController.setSwitchSheetCallback(mSwitchSheetCallback);
    }

    /**
     * 设置删除线状态
     * @param isActive 是否激活
     */
    public void setStrikethrough(boolean isActive) {
        LogUtils.d("RichEditorSheet", "<setStrikethrough> isActive: " + isActive);
        mConsole.getFontStyleConsole().setStrikethrough(isActive);
    }

    public void setSwitchConsoleAnimator(ValueAnimator switchConsoleAnimator) {
        // Replaces the shared animator without ending the one it held.
        this.mSwitchConsoleAnimator = switchConsoleAnimator;
    }

    public void setSwitchConsoleCallback(ConsoleSwitchCallback callback) {
        this.mSwitchConsoleCallback = callback;
    }

    /**
     * 设置工具栏是否可用
     * @param isEnabled 是否可用
     */
    public void setToolbarEnable(boolean isEnabled) {
        // Disabling on a large screen also collapses an open console; setToolsEnable does not.
        if (!isEnabled && ScreenUtils.isLargeScreen(getContext()) && isConsoleExpanded()) { // 大屏需要强制收起
            collapseConsoleAnimated();
        }
        if (mToolbar != null) {
            mToolbar.setBtnEnabled(isEnabled);
        } else {
            LogUtils.e("RichEditorSheet", "setToolbarEnable isEnabled=" + isEnabled);
        }
    }

    /**
     * 设置工具可用状态
     * @param isEnabled 是否可用
     */
    public void setToolsEnable(boolean isEnabled) {
        // Changes the buttons' enabled state only, leaving the console as it is.
        if (mToolbar != null) {
            mToolbar.setBtnEnabled(isEnabled);
        } else {
            LogUtils.e("RichEditorSheet", "setToolsEnable isEnabled=" + isEnabled);
        }
    }

    /**
     * 只启用下标等于 flag 的工具按钮，其余按钮置灰
     * @param flag 要启用的按钮下标
     */
    public void setToolsEnabledByBaseSpanData(int flag) {
        // This walks the tool buttons of the toolbar's tool group, the ones setToolsEnable sets. A
        // flag outside 0 to count − 1 disables every button.
        ViewGroup toolGroup = getRichEditorToolbar().findViewById(R.id.tool_group_view);
        int count = toolGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = toolGroup.getChildAt(i);
            // Each button's click animation is cancelled before its enabled state and alpha are
            // set.
            if (child instanceof ClickAnimatable) {
                ((ClickAnimatable) child).getClickAnimation().cancel();
            }
            boolean isSupported = flag == i;
            child.setEnabled(isSupported);
            child.setAlpha(isSupported ? 1.f : 0.3f); // 置灰按钮
        }
    }

    public void setUnderline(boolean isActive) {
        LogUtils.d("RichEditorSheet", "<setUnderline> isActive: " + isActive);
        mConsole.getFontStyleConsole().setUnderline(isActive);
    }

    public void showSheet() {
        LogUtils.d("RichEditorSheet", "<show> ");
        // Returns only when the sheet is visible and not hiding, so a sheet in the middle of a
        // hide is shown again.
        if (getVisibility() == VISIBLE && !mIsHiding) {
            LogUtils.i("RichEditorSheet", "<show> visible");
            return;
        }

        // A pending hide is dropped, so a later falling-keyboard report will not hide the sheet.
        isPendingHide = false;

        final ViewGroup rootView = (ViewGroup) getParent();
        // The parent starts one collapsed-toolbar height down and slides to 0 over 200 ms after a
        // 50 ms delay.
        rootView.setTranslationY(getResources().getDimensionPixelOffset(2131165662));
        // Cancelling a running hide slide skips its end action, which would set the sheet GONE;
        // the posted clearHidingFlag then resets mIsHiding.
        rootView.animate().cancel();
        setVisibility(VISIBLE);
        rootView.animate()
                .translationY(0)
                .setDuration(200)
                .setInterpolator(SHOW_INTERPOLATOR)
                .setStartDelay(50)
                .start();

        // The sheet callback hears true here and when the AI panel closes, and false on hide and
        // when the AI panel opens.
        if (mSwitchSheetCallback != null) {
            // 可见直接切换
            mSwitchSheetCallback.onSheetVisibilityChanged(true);
        }
    }

    public void openAICreatePanel() {
        // The panel must already be inflated through getAICreatePanel; isAICreatePanelShowing
        // returns false for a null panel, and expandAICreatePanel would then use it.
        if (isConsoleExpanded()) { // 展开则收起
            collapseConsoleAnimated();
        }
        // The toolbar stays when the controller runs full screen; it is hidden when there is no
        // controller.
        if (mAICreationPanelController == null || !mAICreationPanelController.isFullScreen()) { // 全屏不隐藏
            hideToolBar();
        }

        if (mSwitchSheetCallback != null) {
            mSwitchSheetCallback.onSheetVisibilityChanged(false);
        }
        // An AI panel that is already showing is not opened again, though the steps above still
        // run.
        boolean isShowingAIPanel = isAICreatePanelShowing();
        LogUtils.d("RichEditorSheet", "showAICreatePanel isShowingAIPanel = " + isShowingAIPanel);

        // 当前不在显示，则展开
        if (!isShowingAIPanel) {
            expandAICreatePanel(true);
        }
    }

    /**
     * 为打开AI创作面板做准备
     */
    public void prepareForAICreatePanel() {
        // Runs the same first steps as openAICreatePanel but does not open the panel.
        if (isConsoleExpanded()) { // 展开则收起
            collapseConsoleAnimated();
        }
        if (mAICreationPanelController == null || !mAICreationPanelController.isFullScreen()) { // 全屏不隐藏
            hideToolBar();
        }

        if (mSwitchSheetCallback != null) {
            mSwitchSheetCallback.onSheetVisibilityChanged(false);
        }
    }

    /**
     * 输入法回调接口
     */
    public interface InputSoftCallback {
        /**
         * 是否显示输入法
         */
        boolean isShowing();
        /**
         * 显示输入法
         */
        void showInputSoft(boolean b, int currentCloseType);
        /**
         * 隐藏输入法
         */
        void hideInputSoft();
        /**
         * 恢复输入法
         */
        void restoreInputSoft();
        /**
         * 带类型的隐藏输入法
         */
        void hideInputSoftWithType(boolean b, int currentCloseType);
    }

    /**
     * Called with true at the start of expandConsole and with false at the start of
     * collapseConsole, before any height changes.
     */
    public interface ConsoleSwitchCallback {
        /**
         * 控制台展开状态改变回调
         *
         * @param isExpanded 是否展开
         */
        void onConsoleExpandChanged(boolean isExpanded);
    }

    /**
     * Receives the sheet's visibility as showSheet, hide and the AI panel open and close change
     * it.
     */
    public interface SheetSwitchCallback {
        /**
         * 弹框可见性改变回调
         *
         * @param isVisible 是否可见
         */
        void onSheetVisibilityChanged(boolean isVisible);
    }

}
