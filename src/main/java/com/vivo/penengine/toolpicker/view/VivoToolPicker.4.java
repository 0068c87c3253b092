package com.vivo.penengine.toolpicker.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.OnClickClearAllListener;

/**
 * 笔记工具弹窗容器
 * <p>
 * 管理笔记工具弹窗的显示/隐藏、动画、吸附、拖拽等逻辑。
 * </p>
 */
public class VivoToolPicker extends FrameLayout implements View.OnClickListener,
        DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {

    /**
     * 布局模式枚举
     */
    private enum LayoutMode {
        FULL_WITH_COLOR,      // 全屏模式（带颜色盘）
        SPLIT_WITH_COLOR,     // 分列模式（带颜色盘）
        SPLIT_WITHOUT_COLOR,  // 分列模式（不带颜色盘）
        SCROLLABLE            // 可滚动模式
    }

    /**
     * 工具弹窗状态枚举
     */
    public enum PickerStatus {
        /**
         * The adsorb methods treat NARROWING and NARROWED the same way, as the narrowed path.
         */
        NARROWING, // 弹窗正在收缩
        NARROWED,  // 弹窗已经收缩到点
        EXPANDING, // 工具弹窗正在展开
        EXPANDED   // 工具弹窗已经展开
    }

    /**
     * 工具弹窗位于中心时的相对位置（中心：中心旋转点）
     */
    public enum PickerLocation {
        NONE,
        LEFT_CENTER,   //左中心位置 收缩态和展开态均可
        TOP_CENTER,    //上中心位置
        RIGHT_CENTER,  //右中心位置 收缩态和展开态均可
        BOTTOM_CENTER  //下中心位置
    }

    /**
     * 工具弹窗位于角落时的相对位置
     */
    public enum MiniPickerLocation {
        NONE,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    /**
     * 工具弹窗移动所到达的位置（动画所到结束位置）
     */
    public enum PickerMoveLocation {
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER,
        LEFT_TOP,
        CENTER_CENTER,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    private ShadowLayout mShadowLayout;
    private InterceptFrameLayout mRootLayout;
    private BaseHoverLayout mTargetImgLayout;
    private View mTargetCenterView;
    private InterceptScrollView mPenScrollView;
    private OnClickClearAllListener mClearAllListener;

    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;
    private OnAnimatorEndCallback mNarrowEndCallback;
    private OnAnimatorEndCallback mRotationEndCallback;
    private OnAnimatorEndCallback mTranslationEndCallback;
    private boolean mIsExpandCanceled;
    private OnReboundCallback mReboundCallback;
    private boolean mIsCanUpdateDistanceInNarrow;
    /**
     * Set to true when a center rebound starts, and set back to false only by the fling-end snap
     * in the left and right center callbacks.
     */
    private boolean mNeedUpdateRebound;

    /**
     * Rebound callbacks receive per-frame increments. Each adsorb call replaces mReboundCallback,
     * so only the latest destination applies updates.
     */
    private interface OnReboundCallback {
        void onReboundXUpdate(float deltaX);
        void onReboundYUpdate(float deltaY);
        void onReboundEnd();
        void onFlingEnd();
    }

    /**
     * 吸附到左中位置
     */
    private void adsorbLeftCenter() {
        // 前一个移动到的位置
        PickerMoveLocation preLocation = mPickerMoveLocation;
        // Destination state is written before any animation starts. preLocation is captured first
        // so the translation call receives both the old and the new location.
        mCurPickerLocation = PickerLocation.LEFT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.LEFT_CENTER;
        if (mPickerStatus == PickerStatus.NARROWING
                || mPickerStatus == PickerStatus.NARROWED) {
            // 收缩态移动到左中

            float centerX = -mShadowLayout.getPaddingBottom() + getRealHeight() / 2f;
            float centerY;
            // When a task or navigation bar exists, its height is added so the center is taken
            // over the full height. Example: height 2000 and bar 100 give centerY 1050.
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                centerY = DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext());
            } else {
                centerY = DisplayUtil.getContextHeight(getContext());
            }
            centerY /= 2;

            int[] targetViewLocationInWindow = new int[2];
            mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
            // The offset is measured from the target center view's current window position.
            // Translating by it places that view's center on (centerX, centerY).
            float targetX = centerX - targetViewLocationInWindow[0];
            float targetY = centerY - targetViewLocationInWindow[1];

            mNeedUpdateRebound = true;
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    // When rebound updates are not allowed, both scrollers are stopped, even for
                    // an X update, so neither axis keeps moving. The translation is left
                    // unchanged.
                    if (!VivoToolPicker.isReboundUpdateEnabled(VivoToolPicker.this)) {
                        // 不允许回弹更新时，终止正在进行的滚动
                        if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                        }
                        if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                        }
                        return;
                    }
                    // Deltas are increments added to the current translation, not absolute
                    // positions. A missed or repeated update shifts the final position.
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    if (!VivoToolPicker.isReboundUpdateEnabled(VivoToolPicker.this)) {
                        // 不允许回弹更新时，终止正在进行的滚动
                        if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                        }
                        if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                        }
                        return;
                    }
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {
                    VivoToolPicker picker = VivoToolPicker.this;
                    // 无动画进行时，直接定位到左中
                    if (!VivoToolPicker.isAnimatorRunning(picker, VivoToolPicker.getPrimaryAnimator(picker))
                            && !VivoToolPicker.isSnapBlocked(picker)
                            && !VivoToolPicker.isAnimatorRunning(picker, VivoToolPicker.getSecondaryAnimator(picker))) {
                        // Clearing the flag here means the later rebound state no longer needs
                        // updating once the picker is placed. It pairs with the set to true before
                        // the rebound starts.
                        mNeedUpdateRebound = false;
                        mTargetImgLayout.setRotation(0);
                        // This is the same orientation the expanded branch applies: image at 0 and
                        // root at 90.
                        mRootLayout.setRotation(90);
                        VivoToolPicker.startPickerAnimator(picker, false, true, 0, 417, 0);
                        VivoToolPicker.updatePickerLocation(picker, PickerLocation.LEFT_CENTER);
                    }
                }
            };

            // 移动到左中点的动画
            startTranslationWithRebound(targetX, targetY,
                    centerX,
                    centerY,
                    preLocation, mPickerMoveLocation, true);
            // Once fully narrowed, the quarter turn moves from the root onto the target image. The
            // root then starts from 0 and the rotation animator below sees rotation 0.
            if (mPickerStatus == PickerStatus.NARROWED) {
                mRootLayout.setRotation(0);
                mTargetImgLayout.setRotation(mTargetImgLayout.getRotation() + 90);
            }

            // 执行收缩动画
            mRotationEndCallback = this::onLeftCenterRotationEnd;
            // Rotation mapping: minus 90 animates to 180, 0 animates to 90, and any other value
            // animates to 0. After a NARROWED reset, the root is always 0 here.
            if (mRootLayout.getRotation() == -90) {
                startRotationAnimator(180f, false);
            } else  {
                startRotationAnimator(mRootLayout.getRotation() == 0 ? 90 : 0, false);
            }
            // The narrow-end callback is cleared and distance updates are disabled before the
            // narrow animation starts. This keeps a callback from an earlier move from firing.
            mNarrowEndCallback = null;
            mIsCanUpdateDistanceInNarrow = false;
            startNarrowAnimator();
        } else {
            // 展开态移动到左中

            mTargetImgLayout.setRotation(0);
            mRootLayout.setRotation(90);

            // Rotating 90 degrees clockwise turns the shadow's bottom padding toward the left
            // edge. Starting at minus that padding pushes the shadow off-screen so the picker body
            // meets the edge.
            float targetX = -mShadowLayout.getPaddingBottom();
            float targetY;
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                targetY = (DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext()))
                        - getRealWidth();
            } else {
                targetY = DisplayUtil.getContextHeight(getContext()) - getRealWidth();
            }
            // Example: height 2000, bar 100 and real width 600 give (2100 - 600) / 2 = 750 as the
            // top of the centered picker.
            targetY /= 2;

            int[] pickerLocationInWindow = new int[2];
            mRootLayout.getLocationInWindow(pickerLocationInWindow);
            // The window location is read after the rotation above is applied. Adding
            // getRealHeight moves from that reported corner to the left edge the target is
            // measured against.
            targetX = targetX - pickerLocationInWindow[0] + getRealHeight();
            targetY = targetY - pickerLocationInWindow[1];

            // 移动到左中点的动画
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 350, 0);
        }
    }

    /**
     * 吸附到右中位置
     */
    private void adsorbRightCenter() {
        // The previous move location must be read before it is overwritten on the next line.
        PickerMoveLocation preLocation = mPickerMoveLocation;
        mCurPickerLocation = PickerLocation.RIGHT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
        if (mPickerStatus == PickerStatus.NARROWING
                || mPickerStatus == PickerStatus.NARROWED) {
            // 收缩态移动到右中

            float centerX = DisplayUtil.getContextWidth(getContext())
                    - getRealHeight() / 2f
                    + mShadowLayout.getPaddingBottom();
            float centerY;
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                centerY = DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext());
            } else {
                centerY = DisplayUtil.getContextHeight(getContext());
            }
            centerY /= 2;

            int[] targetViewLocationInWindow = new int[2];
            mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
            float targetX = centerX - targetViewLocationInWindow[0];
            float targetY = centerY - targetViewLocationInWindow[1];

            mNeedUpdateRebound = true;
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    if (!VivoToolPicker.isReboundUpdateEnabled(VivoToolPicker.this)) {
                        // 不允许回弹更新时，终止正在进行的滚动
                        if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                        }
                        if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                        }
                        return;
                    }
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    if (!VivoToolPicker.isReboundUpdateEnabled(VivoToolPicker.this)) {
                        // 不允许回弹更新时，终止正在进行的滚动
                        if (VivoToolPicker.getScrollerX(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerX(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerX(VivoToolPicker.this).abortAnimation();
                        }
                        if (VivoToolPicker.getScrollerY(VivoToolPicker.this) != null
                                && !VivoToolPicker.getScrollerY(VivoToolPicker.this).isFinished()) {
                            VivoToolPicker.getScrollerY(VivoToolPicker.this).abortAnimation();
                        }
                        return;
                    }
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {
                    VivoToolPicker picker = VivoToolPicker.this;
                    // 无动画进行时，直接定位到右中
                    if (!VivoToolPicker.isAnimatorRunning(picker, VivoToolPicker.getPrimaryAnimator(picker))) {
                        VivoToolPicker picker1 = VivoToolPicker.this;
                        if (!VivoToolPicker.isAnimatorRunning(picker1, VivoToolPicker.getSecondaryAnimator(picker1))) {
                            VivoToolPicker picker2 = VivoToolPicker.this;
                            if (!VivoToolPicker.isAnimatorRunning(picker2, VivoToolPicker.getSecondaryAnimator(picker2))) {
                                mNeedUpdateRebound = false;
                                mTargetImgLayout.setRotation(0);
                                mRootLayout.setRotation(-90);
                                VivoToolPicker.startPickerAnimator(VivoToolPicker.this, false, true, 0, 417, 0);
                                VivoToolPicker.updatePickerLocation(VivoToolPicker.this, PickerLocation.RIGHT_CENTER);
                            }
                        }
                    }
                }
            };

            // 移动到右中点的动画
            startTranslationWithRebound(targetX, targetY,
                    centerX,
                    centerY,
                    preLocation, mPickerMoveLocation, true);
            if (mPickerStatus == PickerStatus.NARROWED) {
                mRootLayout.setRotation(0);
                mTargetImgLayout.setRotation(mTargetImgLayout.getRotation() + -90);
            }

            // 执行收缩动画
            mRotationEndCallback = this::onRightCenterRotationEnd;
            // Mirror of the left-center mapping: 90 animates to minus 180, 0 animates to minus 90,
            // and any other value animates to 0.
            if (mRootLayout.getRotation() == 90) {
                startRotationAnimator(-180f, false);
            } else  {
                startRotationAnimator(mRootLayout.getRotation() == 0 ? -90 : 0, false);
            }
            mNarrowEndCallback = null;
            mIsCanUpdateDistanceInNarrow = false;
            startNarrowAnimator();
        } else {
            // 展开态移动到右中

            mTargetImgLayout.setRotation(0);
            // Rotating minus 90 degrees turns the shadow's bottom padding toward the right edge,
            // which is why the padding is added to the x target below.
            mRootLayout.setRotation(-90);

            // Example: width 1080, real height 200 and padding 10 give 1080 - 200 + 10 = 890.
            float targetX = DisplayUtil.getContextWidth(getContext())
                    - getRealHeight();
            targetX = targetX + mShadowLayout.getPaddingBottom();
            float targetY;
            if (DisplayUtil.hasTaskOrNavigationBar(getContext())) {
                targetY = (DisplayUtil.getContextHeight(getContext())
                        + DisplayUtil.getTaskOrNavigationBarHeight(getContext()))
                        - getRealWidth();
            } else {
                targetY = DisplayUtil.getContextHeight(getContext()) - getRealWidth();
            }
            targetY /= 2;

            int[] pickerLocationInWindow = new int[2];
            mRootLayout.getLocationInWindow(pickerLocationInWindow);
            targetX = targetX - pickerLocationInWindow[0];
            // The window location is read after the minus 90 rotation, so getRealWidth is taken
            // off the reported y before the offset is formed.
            targetY = targetY - (pickerLocationInWindow[1] - getRealWidth());

            // 移动到右中点的动画
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 350, 0);
        }
    }

    /**
     * 吸附到右下位置
     */
    private void adsorbRightBottom(boolean withAnim) {
        // 前一个移动到的位置
        PickerMoveLocation preLocation = mPickerMoveLocation;
        mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_BOTTOM;

        // The corner inset is 29dp + 37dp = 66dp, the same as the left-top inset. At density 3
        // with width 1080: 1080 - 87 - 111 = 882.
        float endX = DisplayUtil.getContextWidth(getContext())
                - DisplayUtil.dp2px(getContext(), 29f)
                - DisplayUtil.dp2px(getContext(), 37f);
        // The system raise compensation is added only for the bottom corner. The top corners use
        // the status bar height instead.
        float endY = DisplayUtil.getContextHeight(getContext())
                - DisplayUtil.dp2px(getContext(), 29f) - DisplayUtil.dp2px(getContext(), 37f)
                + getMiniPickerSystemRaiseCompensation();

        int[] targetViewLocationInWindow = new int[2];
        mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
        float targetX = endX - targetViewLocationInWindow[0];
        float targetY = endY - targetViewLocationInWindow[1];

        // With animation, a rebound translation is used whose callbacks never check whether
        // rebound updates are enabled. Without it, a plain 300 translation is used and the
        // translation end callback is cleared.
        if (withAnim) {
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {

                }
            };
            startTranslationWithRebound(targetX, targetY, endX, endY,
                    preLocation, mPickerMoveLocation, false);
        } else {
            // 直接移动到右下角
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 300, 0);
        }
    }

    /**
     * 吸附到左上位置
     */
    private void adsorbLeftTop(boolean isLeftBottomAction) {
        // 前一个移动到的位置
        PickerMoveLocation preLocation = mPickerMoveLocation;
        mCurMiniPickerLocation = MiniPickerLocation.LEFT_TOP;
        mPickerMoveLocation = PickerMoveLocation.LEFT_TOP;

        // 66dp from the left, and 66dp below the status bar for y, matching the 29dp + 37dp inset
        // used for the right and bottom corners.
        float endX = DisplayUtil.dp2px(getContext(), 66f);
        float endY = DisplayUtil.dp2px(getContext(), 66f)
                + DisplayUtil.getStatusBarHeight(getContext());

        int[] targetViewLocationInWindow = new int[2];
        mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
        float targetX = endX - targetViewLocationInWindow[0];
        float targetY = endY - targetViewLocationInWindow[1];

        // This flag selects the rebound path in the same way withAnim does in the other corner
        // methods.
        if (isLeftBottomAction) {
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {

                }
            };
            startTranslationWithRebound(targetX, targetY, endX, endY,
                    preLocation, mPickerMoveLocation, false);
        } else {
            // 直接移动到左上角
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 300, 0);
        }
    }

    /**
     * 吸附到右上位置
     */
    private void adsorbRightTop(boolean withAnim) {
        // 前一个移动到的位置
        PickerMoveLocation preLocation = mPickerMoveLocation;
        mCurMiniPickerLocation = MiniPickerLocation.RIGHT_TOP;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_TOP;

        float endX = DisplayUtil.getContextWidth(getContext())
                - DisplayUtil.dp2px(getContext(), 29f) - DisplayUtil.dp2px(getContext(), 37f);
        float endY = DisplayUtil.dp2px(getContext(), 66f)
                + DisplayUtil.getStatusBarHeight(getContext());

        int[] targetViewLocationInWindow = new int[2];
        mTargetCenterView.getLocationInWindow(targetViewLocationInWindow);
        float targetX = endX - targetViewLocationInWindow[0];
        float targetY = endY - targetViewLocationInWindow[1];

        if (withAnim) {
            mReboundCallback = new OnReboundCallback() {
                @Override
                public void onReboundXUpdate(float deltaX) {
                    mRootLayout.setTranslationX(mRootLayout.getTranslationX() + deltaX);
                }

                @Override
                public void onReboundYUpdate(float deltaY) {
                    mRootLayout.setTranslationY(mRootLayout.getTranslationY() + deltaY);
                }

                @Override
                public void onReboundEnd() {

                }

                @Override
                public void onFlingEnd() {

                }
            };
            startTranslationWithRebound(targetX, targetY, endX, endY,
                    preLocation, mPickerMoveLocation, false);
        } else {
            // 直接移动到右上角
            mTranslationEndCallback = null;
            startTranslationAnimator(targetX, targetY, 300, 0);
        }
    }

    /**
     * 按布局模式设置笔列表的布局参数
     */
    private void applyLayoutMode(Context context, LayoutMode mode, float pickerWidth, float pickerHeight,
                                 float penItemSize, float colorModeSize, float noColorModeSize, float extraMargin) {
        // The cast requires the scroll view's parent to be a FrameLayout. Any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPenScrollView.getLayoutParams();
        float penLayoutMargin = getResources().getDimension(R.dimen.vivo_tool_picker_pen_layout_margin);
        switch (mode) {
            case FULL_WITH_COLOR:
                setupFullMode(context, layoutParams, penLayoutMargin);
                break;
            case SPLIT_WITH_COLOR:
                setupSplitMode(context, layoutParams, pickerWidth, pickerHeight, penItemSize, colorModeSize,
                        penLayoutMargin, extraMargin, false);
                break;
            case SPLIT_WITHOUT_COLOR:
                // The split layout without the color panel uses noColorModeSize and passes true as
                // the last argument. The scrollable layout also uses noColorModeSize.
                setupSplitMode(context, layoutParams, pickerWidth, pickerHeight, penItemSize, noColorModeSize,
                        penLayoutMargin, extraMargin, true);
                break;
            case SCROLLABLE:
                setupScrollMode(context, layoutParams, pickerWidth, pickerHeight, penItemSize, noColorModeSize,
                        penLayoutMargin, extraMargin);
                break;
            // An unmatched mode leaves the layout params as they are.
            default:
                break;
        }
    }

    /**
     * A static accessor lets package code read the private listener. It returns null if no
     * listener was set.
     */
    static OnClickClearAllListener getClearAllListener(VivoToolPicker picker) {
        return picker.mClearAllListener;
    }

    static void setExpandCanceled(VivoToolPicker picker, boolean isExpandCanceled) {
        picker.mIsExpandCanceled = isExpandCanceled;
    }
}
