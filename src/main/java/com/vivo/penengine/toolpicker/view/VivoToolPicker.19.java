package com.vivo.penengine.toolpicker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.CubicInterpolator;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;

/**
 * Floating pen picker that switches between an expanded pen list and a collapsed circle. It also
 * animates pen switching and rotation of the collapsed view.
 */
public class VivoToolPicker extends FrameLayout implements View.OnClickListener,
        DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    private ValueAnimator mAlphaAnimator;
    private View mCenterView;
    private ContentLayout mContentLayout;
    // 当前选中笔
    private ViewGroup mCurrentPenView;
    // 当前移动 X/Y 坐标
    private float mCurrentX, mCurrentY;
    private float mDistanceX, mDistanceY;
    private ValueAnimator mExpandAnimator;
    // 标识动画状态: true-需要取消后续操作, 反之继续运行后续任务
    private boolean mIsExpandCanceled;
    private boolean mIsNarrowCanceled;
    // 缩小与展开笔选页切换动画
    private ValueAnimator mNarrowAnimator;
    private OnAnimatorEndCallback mNarrowEndCallback;
    private int mOriginMarginStart, mOriginMarginEnd;
    private AnimatorSet mPenAnimatorSet;
    private PickerStatus mPickerStatus;
    private InterceptFrameLayout mRootLayout;
    private ValueAnimator mRotationAnimator;
    private OnAnimatorEndCallback mRotationEndCallback;
    // 阴影视图
    private ShadowLayout mShadowLayout;
    private View mTargetCenterView;
    // 默认的展示视图, 收起后的结果视图
    private BaseHoverLayout mTargetImgLayout;
    private float mLastDx;
    private float mLastDy;
    private float mRotationEndDegree;
    private boolean mIsSplitScreenMode;
    private final Context mContext;

    private interface OnAnimatorEndCallback {
        void onAnimatorEnd();
    }

    /**
     * NARROWING and EXPANDING are set in onAnimationStart, so after any start delay, not when the
     * animation is requested. NARROWED and EXPANDED are set only when the animator ends without
     * being cancelled.
     */
    public enum PickerStatus {
        NARROWING, NARROWED, EXPANDING, EXPANDED
    }

    private void startAlphaAnimator(boolean isSlow, boolean isHide, int duration, int delay) {
        VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mAlphaAnimator);
        if (isHide) {
            // Starting from the current alpha lets a fade that reverses mid-way continue without a
            // jump.
            VivoToolPicker.this.mAlphaAnimator = ValueAnimator.ofFloat(
                    VivoToolPicker.this.mContentLayout.getAlpha(), 0.0f);
        } else {
            VivoToolPicker.this.mAlphaAnimator = ValueAnimator.ofFloat(
                    VivoToolPicker.this.mContentLayout.getAlpha(), 1.0f);
        }
        VivoToolPicker.this.mAlphaAnimator.addUpdateListener(
                this::onAlphaAnimatorUpdate);
        VivoToolPicker.this.mAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mAlphaAnimator);
                // The shared end callback runs only once the last of the picker animators has
                // finished. Alpha, expand, narrow and rotation all use the same check.
                if (!VivoToolPicker.this.checkPickerAnimatorRunning()) {
                    VivoToolPicker.this.mAnimatorEndCallback.onAnimatorEnd();
                }
            }
        });
        VivoToolPicker.this.mAlphaAnimator.setStartDelay(delay);
        VivoToolPicker.this.mAlphaAnimator.setDuration(duration);
        if (isSlow) {
            VivoToolPicker.this.mAlphaAnimator.setInterpolator(
                    new CubicInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        } else {
            VivoToolPicker.this.mAlphaAnimator.setInterpolator(
                    new LinearInterpolator());
        }
        VivoToolPicker.this.mAlphaAnimator.start();
    }

    /**
     * Expands the picker from the collapsed circle. It returns without doing anything if the
     * picker is already expanded, expanding, or has an expand animator running.
     */
    private void startExpandAnimator(boolean isSlow, boolean startFromCurrent,
            int postAlphaDelay, int alphaDuration, int alphaDelay) {
        if (this.mPickerStatus == PickerStatus.EXPANDED ||
                this.mPickerStatus == PickerStatus.EXPANDING) {
            return;
        }
        if (isAnimatorRunning(this.mExpandAnimator)) {
            return;
        }
        // Expand and narrow are mutually exclusive: each releases the other's animator before
        // starting.
        this.releaseValueAnimator(this.mNarrowAnimator);
        this.mIsExpandCanceled = false;
        // 隐藏阴影
        this.mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        int originMsEnd = this.mOriginMarginStart;
        int originMeEnd = this.mOriginMarginEnd;

        LayoutParams params = (LayoutParams) this.mTargetImgLayout.getLayoutParams();
        int targetMsEnd = params.getMarginStart();
        int targetMeEnd = params.getMarginEnd();
        float originRadius = this.mShadowLayout.getShadowRadius();
        float targetRadius = this.getResources().getDimension(R.dimen.vivo_tool_picker_radius);
        float originHeight = this.mShadowLayout.getHeight();
        float targetHeight = this.getRealHeight();
        // Both deltas are reset to Integer.MAX_VALUE at the start of every expand or narrow run,
        // so nothing from an earlier run carries over.
        this.mLastDx = Integer.MAX_VALUE;
        this.mLastDy = Integer.MAX_VALUE;
        int[] rootLocation = new int[2];
        this.mRootLayout.getLocationInWindow(rootLocation);
        this.updateRedoAndUndo();
        int[] location = new int[2];
        this.mCenterView.getLocationOnScreen(location);
        // 获取屏幕位置坐标
        float endX, endY;
        if (this.mRootLayout.getRotation() == 0) {
            endX = location[0];
            endY = location[1];
        } else if (this.mRootLayout.getRotation() == 90) {
            endX = location[0];
            endY = location[1];
        } else {
            endX = location[0];
            endY = location[1];
        }
        // Distance from the current moving position to the center view's screen position. For
        // example, a center at x = 500 and a current x of 420 give a distance of 80.
        this.mDistanceX = endX - this.mCurrentX;
        this.mDistanceY = endY - this.mCurrentY;
        this.mExpandAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        this.mExpandAnimator.addUpdateListener(new ExpandUpdateListener(
                this, targetMsEnd, originMsEnd,
                targetMeEnd, originMeEnd,
                originHeight, targetHeight,
                originRadius, targetRadius,
                isSlow, startFromCurrent));
        this.mExpandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                VivoToolPicker.this.mIsExpandCanceled = true;
                // A cancelled expansion also drops its fade, leaving the content at whatever alpha
                // it had reached.
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mAlphaAnimator);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mExpandAnimator);
                // 判断动画结束
                if (!VivoToolPicker.this.checkPickerAnimatorRunning()) {
                    VivoToolPicker.this.mAnimatorEndCallback.onAnimatorEnd();
                }
                // 取消后, 不再运行后续
                if (VivoToolPicker.this.mIsExpandCanceled) {
                    return;
                }
                VivoToolPicker.this.mPickerStatus = PickerStatus.EXPANDED;
                VivoToolPicker.this.mTargetLayout.setVisibility(View.INVISIBLE);
                // 显示选中笔
                VivoToolPicker.this.mCurrentPenView.setVisibility(View.VISIBLE);
                VivoToolPicker.this.endReboundState();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Resets the root's alpha so an earlier fade of the root cannot hide the expanding
                // picker.
                VivoToolPicker.this.mRootLayout.setAlpha(1.0f);
                VivoToolPicker.this.mPickerStatus = PickerStatus.EXPANDING;
                VivoToolPicker.this.mCurrentPenView.setVisibility(View.INVISIBLE);
                VivoToolPicker.this.mContentLayout.setVisibility(VISIBLE);
                VivoToolPicker.this.mTargetLayout.setVisibility(View.VISIBLE);
            }
        });
        // The expand motion waits postAlphaDelay. The fade started just below uses its own
        // alphaDelay, and the two run side by side.
        this.mExpandAnimator.setStartDelay(postAlphaDelay);
        this.mExpandAnimator.setDuration(417);
        if (isSlow) {
            this.mExpandAnimator.setInterpolator(
                    new CubicInterpolator(0.26f, 0.09f, 0.13f, 1.0f));
        } else {
            this.mExpandAnimator.setInterpolator(
                    new CubicInterpolator(0.25f, 0.10f, 0.20f, 1.0f));
        }
        this.mExpandAnimator.start();
        this.startAlphaAnimator(isSlow, false, alphaDuration, alphaDelay);
    }

    /**
     * Collapses the picker into the circle and fires mNarrowEndCallback once it has narrowed.
     */
    private void startNarrowAnimator() {
        if (this.mPickerStatus == PickerStatus.NARROWED ||
                this.mPickerStatus == PickerStatus.NARROWING) {
            // Already narrowed: the end callback fires at once, so a caller waiting for it is not
            // left hanging. While NARROWING it returns silently, because the running animator's
            // end listener will fire the callback.
            if(this.mPickerStatus == PickerStatus.NARROWED && this.mNarrowEndCallback != null) {
                this.mNarrowEndCallback.onAnimatorEnd();
            }
            return;
        }
        if (this.isAnimatorRunning(this.mNarrowAnimator)) {
            return;
        }
        this.releaseValueAnimator(this.mExpandAnimator);
        this.mIsNarrowCanceled = false;
        // 隐藏阴影
        this.mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        LayoutParams params = (LayoutParams) this.mTargetImgLayout.getLayoutParams();
        int originMsEnd = params.getMarginStart();
        int originMeEnd = params.getMarginEnd();
        float originRadius = this.mShadowLayout.getShadowRadius();
        float targetRadius = DisplayUtil.dp2px(this.getContext(), 34.0f);

        int targetWidth = 0;
        if (mIsSplitScreenMode) {
            targetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width_split_screen);
        } else {
            targetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width);
        }
        // Centers a pen of width targetWidth inside the collapsed circle of diameter 2 *
        // targetRadius. For example, a radius of 102 px gives a diameter of 204; with a 150 px pen
        // the margin is (204 - 150) / 2 = 27 px. It is clamped to 0 when the pen is wider than the
        // circle.
        int targetStart = Math.max(0, (int) ((targetRadius * 2.0f - targetWidth) / 2.0f));
        float originHeight = this.mShadowLayout.getHeight();
        // Collapsed height is the circle diameter plus the shadow layout's top and bottom padding.
        float targetHeight = targetRadius * 2.0f + this.mShadowLayout.getPaddingTop() +
                this.mShadowLayout.getPaddingBottom();
        this.mLastDx = Integer.MAX_VALUE;
        this.mLastDy = Integer.MAX_VALUE;
        if (this.mPickerStatus == PickerStatus.EXPANDING) {
            int[] rootLocation = new int[2];
            this.mTargetCenterView.getLocationOnScreen(rootLocation);
            float endX, endY;
            if (this.mRootLayout.getRotation() == 0) {
                endX = rootLocation[0];
                endY = rootLocation[1];
            } else if (this.mRootLayout.getRotation() == 90) {
                endX = rootLocation[0];
                endY = rootLocation[1];
            } else {
                endX = rootLocation[0];
                endY = rootLocation[1];
            }
            // The sign is the reverse of the expand case (current minus end). The distances are
            // recomputed only when narrowing interrupts an expansion. Otherwise the values from
            // the previous run are kept.
            this.mDistanceX = this.mCurrentX - endX;
            this.mDistanceY = this.mCurrentY - endY;
        }
        this.mNarrowAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        // Start and end margins both animate to the same targetStart, so the pen ends up centered
        // in the circle.
        this.mNarrowAnimator.addUpdateListener(
                animation -> this.onNarrowAnimatorUpdate(originMsEnd, targetStart,
                        originMeEnd, targetStart, originHeight, targetHeight, originRadius,
                        targetRadius, animation));
        this.mNarrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                VivoToolPicker.this.mIsNarrowCanceled = true;
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mAlphaAnimator);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mNarrowAnimator);
                // 判断动画结束
                if (!VivoToolPicker.this.checkPickerAnimatorRunning()) {
                    VivoToolPicker.this.mAnimatorEndCallback.onAnimatorEnd();
                }
                // 取消后, 不再运行后续
                if (VivoToolPicker.this.mIsNarrowCanceled) {
                    return;
                }
                VivoToolPicker.this.mPickerStatus = PickerStatus.NARROWED;
                // 显示选中笔
                VivoToolPicker.this.mCurrentPenView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the content's layout space while narrowed.
                VivoToolPicker.this.mContentLayout.setVisibility(View.INVISIBLE);
                if (null != mNarrowEndCallback) {
                    mNarrowEndCallback.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                VivoToolPicker.this.mRootLayout.setAlpha(1.0f);
                VivoToolPicker.this.mPickerStatus = PickerStatus.NARROWING;
                // 隐藏选中笔
                VivoToolPicker.this.mCurrentPenView.setVisibility(View.INVISIBLE);
                VivoToolPicker.this.mTargetLayout.setVisibility(View.VISIBLE);
                VivoToolPicker.this.mContentLayout.setVisibility(VISIBLE);
            }
        });
        this.mNarrowAnimator.setDuration(280);
        this.mNarrowAnimator.setInterpolator(new CubicInterpolator(0.15f, 0.05f, 0.25f, 1.0f));
        this.mNarrowAnimator.start();
        // The content fades out over 200 ms while the 280 ms shrink runs. It is fully transparent
        // before the shrink ends.
        this.startAlphaAnimator(false, true, 200, 0);
    }

    /**
     * Raises the picked pen, lowers the previously selected one, and cross-fades their shadow
     * images. All five animators start together in one set.
     */
    private void startPenSwitchAnimator(ViewGroup pickedView) {
        // A pen switch is ignored while a picker animation is running.
        if (this.isPickerAnimatorRunning()) {
            return;
        }
        this.mPenAnimatorSet = new AnimatorSet();
        // 默认选中
        ViewGroup withdrawPenView = this.mCurrentPenView;
        // 切换之后为当前笔
        this.mCurrentPenView = pickedView;

        // mCurrentPenView already points at the picked view here. The listeners use the captured
        // withdrawPenView and pickedView, not the field.
        int scroll = this.calculateScrollDxIfNeed(pickedView);
        // 修改状态
        int penType = this.getTargetPenType(pickedView);
        // -1 means the view maps to no pen type, so the choice is not applied.
        if (penType != -1) {
            this.realChoosePen(penType);
        }
        // start pen ani
        // target view up down
        float originTargetTranslateY = pickedView.getTranslationY();
        // The picked pen rises 2 dp past translation_up_y in the first 283 ms. It then settles
        // back to translation_up_y in the next 283 ms, 566 ms in total.
        float targetTranslateUp = this.getResources().getDimension(R.dimen.vivo_tool_picker_translation_up_y) -
                DisplayUtil.dp2px(this.getContext(), 2.0f);
        ValueAnimator targetViewAnimatorIn = ValueAnimator.ofFloat(originTargetTranslateY,
                targetTranslateUp);
        targetViewAnimatorIn.addUpdateListener(animation ->
                this.onTargetTranslateOut(pickedView, animation));
        targetViewAnimatorIn.setInterpolator(new CubicInterpolator(0.2f, 0.0f, 0.3f, 1.0f));
        targetViewAnimatorIn.setDuration(283);

        ValueAnimator targetViewAnimatorOut = ValueAnimator
                .ofFloat(targetTranslateUp, this.getResources().getDimension(
                        R.dimen.vivo_tool_picker_translation_up_y));
        targetViewAnimatorOut.addUpdateListener(animation ->
                this.onTargetTranslateBack(pickedView, animation));
        targetViewAnimatorOut.setInterpolator(new CubicInterpolator(0.13f, 0.0f, 0.23f, 1.0f));
        targetViewAnimatorOut.setStartDelay(283);
        targetViewAnimatorOut.setDuration(283);
        // origin view up down
        float originCurrentTranslateY = withdrawPenView.getTranslationY();
        // The withdrawn pen mirrors this: it drops 2 dp below translation_down_y, then returns to
        // it.
        float targetCurrentTranslateY = this.getResources().getDimension(
                R.dimen.vivo_tool_picker_translation_down_y) +
                DisplayUtil.dp2px(this.getContext(), 2.0f);
        ValueAnimator originViewAnimatorIn = ValueAnimator.ofFloat(originCurrentTranslateY,
                targetCurrentTranslateY);
        originViewAnimatorIn.addUpdateListener(animation ->
                this.onCurrentTranslateOut(withdrawPenView, animation));
        originViewAnimatorIn.setInterpolator(new CubicInterpolator(0.2f, 0.0f, 0.3f, 1.0f));
        originViewAnimatorIn.setDuration(283);

        ValueAnimator originViewAnimatorOut = ValueAnimator.ofFloat(targetCurrentTranslateY,
                this.getResources().getDimension(R.dimen.vivo_tool_picker_translation_down_y));
        originViewAnimatorOut.addUpdateListener(animation ->
                this.onCurrentTranslateBack(withdrawPenView, animation));
        originViewAnimatorOut.setInterpolator(new CubicInterpolator(0.13f, 0.0f, 0.23f, 1.0f));
        originViewAnimatorOut.setStartDelay(283);
        originViewAnimatorOut.setDuration(283);
        // target view alpha -> 0 1
        ImageView targetImageView = (ImageView) pickedView.getChildAt(0);
        ImageView currentImageView = (ImageView) withdrawPenView.getChildAt(0);
        ValueAnimator targetViewAlpha = ValueAnimator.ofFloat(0f, 1.0f);
        targetViewAlpha.addUpdateListener(animation ->
                this.onShadowAlphaUpdate(targetImageView, currentImageView, animation));
        // The shadow images stay invisible in night mode.
        targetViewAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 加载绘制阴影图
                targetImageView.setVisibility(
                        VivoToolPicker.this.isNightMode() ? INVISIBLE : VISIBLE);
                currentImageView.setVisibility(
                        VivoToolPicker.this.isNightMode() ? INVISIBLE : VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 隐藏阴影图
                VivoToolPicker.this.setCurrentNoShadow(withdrawPenView);
                // 显示阴影图
                VivoToolPicker.this.setTargetImageShadow();
            }
        });
        targetViewAlpha.setInterpolator(new LinearInterpolator());
        targetViewAlpha.setDuration(167);
        // start together
        this.mPenAnimatorSet.addListener(
                new AnimatorListenerAdapter() {

                    private void onPenAnimationEndDelayed() {
                        LogUtil.i(VivoToolPicker.this.getLogTag(), "pen animator end domini");
                        VivoToolPicker.this.callDoMini();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        targetImageView.setVisibility(
                                VivoToolPicker.this.isNightMode() ? INVISIBLE : VISIBLE);
                        // 处理滑动
                        if (scroll != 0) {
                            VivoToolPicker.this.getPenScrollView().smoothScrollBy(scroll, 0);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        VivoToolPicker.this.resetPenSwitchState();
                        VivoToolPicker.this.releaseValueAnimator(targetViewAnimatorIn);
                        VivoToolPicker.this.releaseValueAnimator(targetViewAnimatorOut);
                        VivoToolPicker.this.releaseValueAnimator(originViewAnimatorIn);
                        VivoToolPicker.this.releaseValueAnimator(originViewAnimatorOut);
                        VivoToolPicker.this.releaseValueAnimator(targetViewAlpha);
                        // The delayed mini call is posted only once: the flag is cleared before
                        // posting it 50 ms later.
                        if (VivoToolPicker.this.isAutoMiniSwitchOn()
                                && VivoToolPicker.this.isNeedAutoMiniButPenAniSetRunning()) {
                            VivoToolPicker.this.setNeedAutoMiniPenAnimatorRunning(false);
                            VivoToolPicker.this.postDelayed(this::onPenAnimationEndDelayed, 50L);
                        }
                    }
                });
        this.mPenAnimatorSet.playTogether(targetViewAnimatorIn, targetViewAnimatorOut,
                originViewAnimatorIn, originViewAnimatorOut, targetViewAlpha);
        this.mPenAnimatorSet.start();
    }

    /**
     * Rotates the collapsed view to targetRotation and notifies mRotationEndCallback when it is
     * done.
     */
    private void startRotationAnimator(float targetRotation, boolean isSlow) {
        // Already at the target angle: the end callback is reported without animating.
        if (this.mTargetImgLayout.getRotation() == targetRotation) {
            if (this.mRotationEndCallback != null) {
                this.mRotationEndCallback.onAnimatorEnd();
            }
            return;
        }
        // 防抖
        if (this.mRotationEndDegree == targetRotation) {
            return;
        }
        this.mRotationEndDegree = targetRotation;
        // 清楚终点动画
        this.releaseValueAnimator(this.mRotationAnimator);
        LayoutParams params = (LayoutParams) this.mTargetImgLayout.getLayoutParams();
        // 修改中心点
        float centerX = this.mTargetImgLayout.getWidth() * 0.5f;
        // Pivot Y sits 34 dp below the layout's untranslated, unmargined top, so it stays fixed
        // whatever the current offset. For example, 102 px - topMargin 20 - translationY 10 gives
        // a pivot of 72 px.
        float centerY = DisplayUtil.dp2px(this.getContext(), 34.0f) - params.topMargin -
                this.mTargetImgLayout.getTranslationY();
        this.mTargetImgLayout.setPivotX(centerX);
        this.mTargetImgLayout.setPivotY(centerY);
        // Starting from the current rotation lets an interrupted rotation continue from where it
        // stopped.
        this.mRotationAnimator = ValueAnimator.ofFloat(
                this.mTargetImgLayout.getRotation(), targetRotation);
        this.mRotationAnimator.addUpdateListener(animation ->
                this.onRotationAnimatorUpdate(animation));
        this.mRotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                VivoToolPicker.this.mIsRotationCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VivoToolPicker.this.releaseValueAnimator(VivoToolPicker.this.mRotationAnimator);
                // 判断动画结束
                if (!VivoToolPicker.this.checkPickerAnimatorRunning()) {
                    VivoToolPicker.this.mAnimatorEndCallback.onAnimatorEnd();
                }
                // 取消后, 不再运行后续
                if (VivoToolPicker.this.mIsRotationCanceled) {
                    return;
                }
                // Lifts the repeat-request guard only after a normal end.
                VivoToolPicker.this.mRotationEndDegree = Float.MAX_VALUE;
                if (VivoToolPicker.this.mRotationEndCallback != null) {
                    VivoToolPicker.this.mRotationEndCallback.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                VivoToolPicker.this.mIsRotationCanceled = false;
            }
        });
        if (isSlow) {
            this.mRotationAnimator.setDuration(283);
            this.mRotationAnimator.setInterpolator(
                    new CubicInterpolator(0.37f, 0.06f, 0.33f, 0.99f));
        } else {
            this.mRotationAnimator.setDuration(400);
            this.mRotationAnimator.setInterpolator(
                    new CubicInterpolator(0.5f, 0.2f, 0.42f, 1.0f));
        }
        this.mRotationAnimator.start();
    }

}
