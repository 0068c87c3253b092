package com.vivo.penengine.toolpicker.view;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.animation.DynamicAnimation;
import com.vivo.penengine.toolpicker.animation.FlingAnimation;
import com.vivo.penengine.toolpicker.springkit.scorller.ReboundOverScroller;
import com.vivo.penengine.toolpicker.springkit.scorller.ScrollerListener;

public class VivoToolPicker extends FrameLayout
        implements View.OnClickListener, DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    /**
     * The hash code tells apart the logs of several pickers alive at once.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private final Context mContext;

    private boolean mIsSplitScreenMode;

    private boolean mIsNightMode;

    private boolean mIsEnteredPickerDownLogic;
    private boolean mInterceptTouchEvent;

    private boolean mIsExpandCanceled;

    private View mTipView;
    private ContentLayout mContentLayout;
    private FrameLayout mTargetLayout;
    private BaseHoverLayout mTargetImgLayout;
    private InterceptFrameLayout mRootLayout;
    private ShadowLayout mShadowLayout;

    private int mOriginMarginStart;
    private int mOriginMarginEnd;

    // record
    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;
    private MiniPickerLocation mCurMiniPickerLocation;

    // ball_point_pen
    private ImageView mBallPointPenImageView;
    private ImageView mBallPointPenImageViewShadow;
    // fountain_pen
    private ImageView mFountainPenImageView;
    private ImageView mFountainPenImageViewShadow;
    // pencil
    private ImageView mPencilImageView;
    private ImageView mPencilImageViewShadow;
    // watercolor_pen
    private ImageView mWatercolorPenImageView;
    private ImageView mWatercolorPenImageViewShadow;
    // mark pen
    private ImageView mMarkPenImageView;
    private ImageView mMarkPenImageViewShadow;
    // lasso
    private ImageView mLassoImageView;
    private ImageView mLassoImageViewShadow;
    // erase
    private ImageView mEraseImageView;
    private ImageView mEraseImageViewShadow;

    private boolean mIsAutoMiniSwitchOn;
    private ReboundOverScroller mScrollerX;
    private ReboundOverScroller mScrollerY;
    private float mReboundLastX;
    private float mReboundLastY;
    private float mCurVelocityX;
    private float mCurVelocityY;
    private FlingAnimation mXFlingAnimation;
    private FlingAnimation mYFlingAnimation;

    private InterceptScrollView mPenScrollView;
    private ViewGroup mCurrentPenView;

    private OnAnimatorEndCallback mNarrowEndCallback;
    private OnAnimatorEndCallback mTranslationEndCallback;
    private OnAnimatorEndCallback mRotationEndCallback;
    private float mMovedDx;
    private float mMovedDy;
    private OnReboundCallback mReboundCallback;

    private interface OnReboundCallback {
        void onReboundXUpdate(float dx);

        void onReboundYUpdate(float dy);

        void onReboundEnd();

        void onFlingEnd();
    }

    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED
    }

    public enum PickerLocation {
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER
    }

    public enum MiniPickerLocation {
        NONE,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    public enum PickerMoveLocation {
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER,

        LEFT_TOP,
        /**
         * CENTER_CENTER exists only for moves and has no PickerLocation counterpart.
         */
        CENTER_CENTER,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
    }

    private static void onPenSwitchTranslationUpdate(ViewGroup penContainer, ValueAnimator animator) {
        float translationY = (float) animator.getAnimatedValue();
        penContainer.setTranslationY(translationY);
    }

    private static void onPenSwitchTranslationUpdateSecond(ViewGroup penContainer, ValueAnimator animator) {
        float translationY = (float) animator.getAnimatedValue();
        penContainer.setTranslationY(translationY);
    }

    private static void onPenSwitchAlphaUpdate(ImageView curPenView, ImageView normalPenView, ValueAnimator animator) {
        float alphaCur = (float) animator.getAnimatedValue();
        curPenView.setAlpha(alphaCur);
        // The two alphas always add up to 1, so the pens cross-fade. A value of 0.3 gives the
        // current pen 0.3 and the other pen 0.7.
        normalPenView.setAlpha(1 - alphaCur);
    }

    private void onRotationAnimatorUpdate(ValueAnimator anim) {
        float animValue = (float) anim.getAnimatedValue();
        mTargetImgLayout.setRotation(animValue);
    }

    private void onTranslationAnimatorUpdate(float startX, float distanceX,
                                             float startY, float distanceY, ValueAnimator anim) {
        float animValue = (float) anim.getAnimatedValue();
        // The translation is interpolated from the start position. With startX 100, distanceX 50
        // and a value of 0.4, translationX is 120.
        mRootLayout.setTranslationX(startX + distanceX * animValue);
        mRootLayout.setTranslationY(startY + distanceY * animValue);
    }

    private void onTranslationXFlingUpdate(PickerMoveLocation startLocation,
                                           PickerMoveLocation endLocation,
                                           float flingThreshold,
                                           float borderX, float borderDx,
                                           float velocityFactor,
                                           float borderY, float borderDy,
                                           DynamicAnimation animation, float value, float velocity) {
        mCurVelocityX = velocity;
        // Both flings end once this axis's check says stop or the translation has covered the full
        // border distance, and a spring rebound then takes over on both axes.
        if (judeStopByXFlingAnimation(startLocation, endLocation, flingThreshold)
                || Math.abs(mRootLayout.getTranslationX() - borderX) >= Math.abs(borderDx)) {
            LogUtil.d(TAG, "startTranslationWithRebound: stop by x");
            // The corner mode only changes while the picker is expanded or expanding. Heading to
            // TOP_CENTER uses TOP, and every other end location uses BOTTOM.
            if (mPickerStatus == PickerStatus.EXPANDED || mPickerStatus == PickerStatus.EXPANDING) {
                if (endLocation == PickerMoveLocation.TOP_CENTER) {
                    mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.TOP);
                } else {
                    mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.BOTTOM);
                }
            }
            // fling to rebound
            mXFlingAnimation.cancel();
            mYFlingAnimation.cancel();
            if (mReboundCallback != null) {
                mReboundCallback.onFlingEnd();
            }

            // This is reset to 0 before start because the scroller begins at 0. A stale value
            // would make the first step reported to the callback wrong.
            mReboundLastX = 0;
            mScrollerX.setFriction(1f);
            mScrollerX.initCubicConfig(152.0, 20.0);
            // The scroller starts at 0, so the target is the distance still left to the border.
            // With borderX 40, borderDx 200 and a translation of 180, the spring runs from 0 to
            // 60.
            mScrollerX.springBackToEndX(0, (int) (borderX + borderDx - mRootLayout.getTranslationX()),
                    (int) (mCurVelocityX * velocityFactor));
            mScrollerX.start(new ScrollerListener() {
                @Override
                public void stop() {
                    mScrollerX.abortAnimation();
                    if (mScrollerY != null && mScrollerY.isFinished()) {
                        mScrollerY.abortAnimation();
                        mRootLayout.setIntercept(false);
                        finishRebound();
                        endReboundState();

                        if (mReboundCallback != null) {
                            mReboundCallback.onReboundEnd();
                        }
                        // The shared end callback fires only when no other picker animator is
                        // still running, so a rebound does not report the end while another
                        // animation is still going.
                        if (!checkPickerAnimatorRunning()) {
                            mAnimatorEndCallback.onAnimatorEnd();
                        }
                    }
                }

                @Override
                public void update() {
                    // The callback gets the step since the last frame, not the absolute position.
                    // The spring goes 0, 12, 30, so it receives 12 and then 18.
                    if (mReboundCallback != null) {
                        mReboundCallback.onReboundXUpdate(mScrollerX.getCurrX() - mReboundLastX);
                    }
                    mReboundLastX = mScrollerX.getCurrX();
                }
            });

            mScrollerY.setFriction(1f);
            mScrollerY.initCubicConfig(152.0, 20.0);
            mReboundLastY = 0;
            mScrollerY.springBackToEndY(0, (int) (borderY + borderDy - mRootLayout.getTranslationY()),
                    (int) (mCurVelocityY * velocityFactor));
            mScrollerY.start(new ScrollerListener() {
                @Override
                public void stop() {
                    mScrollerY.abortAnimation();
                    if (mScrollerX != null && mScrollerX.isFinished()) {
                        mScrollerX.abortAnimation();
                        mRootLayout.setIntercept(false);
                        finishRebound();
                        endReboundState();

                        if (mReboundCallback != null) {
                            mReboundCallback.onReboundEnd();
                        }
                        if (!checkPickerAnimatorRunning()) {
                            mAnimatorEndCallback.onAnimatorEnd();
                        }
                    }
                }

                @Override
                public void update() {
                    if (mReboundCallback != null) {
                        mReboundCallback.onReboundYUpdate(mScrollerY.getCurrY() - mReboundLastY);
                    }
                    mReboundLastY = mScrollerY.getCurrY();
                }
            });
        }
    }

    private void onTranslationYFlingUpdate(PickerMoveLocation startLocation,
                                           PickerMoveLocation endLocation,
                                           float flingThreshold,
                                           float borderY, float borderDy,
                                           float borderX, float borderDx,
                                           float velocityFactor,
                                           DynamicAnimation animation, float value, float velocity) {
        mCurVelocityY = velocity;
        // This mirrors the X handler, with the Y check deciding when the flings hand over to the
        // rebound. Keep both handlers in step when changing either.
        if (judeStopByYFlingAnimation(startLocation, endLocation, flingThreshold)
                || Math.abs(mRootLayout.getTranslationY() - borderY) >= Math.abs(borderDy)) {
            LogUtil.d(TAG, "startTranslationWithRebound: stop by y");
            if (mPickerStatus == PickerStatus.EXPANDED || mPickerStatus == PickerStatus.EXPANDING) {
                if (endLocation == PickerMoveLocation.TOP_CENTER) {
                    mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.TOP);
                } else {
                    mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.BOTTOM);
                }
            }
            mXFlingAnimation.cancel();
            mYFlingAnimation.cancel();
            // fling to rebound
            if (mReboundCallback != null) {
                mReboundCallback.onFlingEnd();
            }
            mScrollerX.setFriction(1f);
            mScrollerX.initCubicConfig(152.0, 20.0);
            mReboundLastX = 0;
            mScrollerX.springBackToEndX(0, (int) (borderX + borderDx - mRootLayout.getTranslationX()),
                    (int) (mCurVelocityX * velocityFactor));
            mScrollerX.start(new ScrollerListener() {
                @Override
                public void stop() {
                    mScrollerX.abortAnimation();
                    if (mScrollerY != null && mScrollerY.isFinished()) {
                        mScrollerY.abortAnimation();
                        mRootLayout.setIntercept(false);
                        finishRebound();
                        endReboundState();

                        if (mReboundCallback != null) {
                            mReboundCallback.onReboundEnd();
                        }
                        if (!checkPickerAnimatorRunning()) {
                            mAnimatorEndCallback.onAnimatorEnd();
                        }
                    }
                }

                @Override
                public void update() {
                    if (mReboundCallback != null) {
                        mReboundCallback.onReboundXUpdate(mScrollerX.getCurrX() - mReboundLastX);
                    }
                    mReboundLastX = mScrollerX.getCurrX();
                }
            });
            mScrollerY.setFriction(1f);
            mScrollerY.initCubicConfig(152.0, 20.0);
            mReboundLastY = 0;
            mScrollerY.springBackToEndY(0, (int) (borderY + borderDy - mRootLayout.getTranslationY()),
                    (int) (mCurVelocityY * velocityFactor));
            mScrollerY.start(new ScrollerListener() {
                @Override
                public void stop() {
                    mScrollerY.abortAnimation();
                    if (mScrollerX != null && mScrollerX.isFinished()) {
                        mScrollerX.abortAnimation();
                        mRootLayout.setIntercept(false);
                        finishRebound();
                        endReboundState();
                        if (mReboundCallback != null) {
                            mReboundCallback.onReboundEnd();
                        }
                        if (!checkPickerAnimatorRunning()) {
                            mAnimatorEndCallback.onAnimatorEnd();
                        }
                    }
                }

                @Override
                public void update() {
                    if (mReboundCallback != null) {
                        mReboundCallback.onReboundYUpdate(mScrollerY.getCurrY() - mReboundLastY);
                    }
                    mReboundLastY = mScrollerY.getCurrY();
                }
            });
        }
    }

    private void onZoomInAnimatorUpdate(ValueAnimator anim) {
        float scale = (float) anim.getAnimatedValue();
        mRootLayout.setScaleX(scale);
        mRootLayout.setScaleY(scale);
    }

    private void onZoomOutAnimatorUpdate(ValueAnimator anim) {
        float scale = (float) anim.getAnimatedValue();
        mShadowLayout.setScaleX(scale);
        mShadowLayout.setScaleY(scale);
    }

    private void refreshImageResources() {
        updateRedoAndUndo();

        mTipView.setBackgroundResource(mIsNightMode ? R.drawable.handle_shape_night : R.drawable.handle_shape);
        mShadowLayout.setIsNightMode(mIsNightMode);
        mBallPointPenImageView.setImageResource(mIsNightMode ? R.drawable.ic_ball_point_pen_night : R.drawable.ic_ball_point_pen);
        // Every pen's shadow image is hidden on each refresh, whatever the mode.
        mBallPointPenImageViewShadow.setVisibility(INVISIBLE);

        mFountainPenImageView.setImageResource(mIsNightMode ? R.drawable.ic_fountain_pen_night : R.drawable.ic_fountain_pen);
        mFountainPenImageViewShadow.setVisibility(INVISIBLE);

        mPencilImageView.setImageResource(mIsNightMode ? R.drawable.ic_pencil_night : R.drawable.ic_pencil);
        mPencilImageViewShadow.setVisibility(INVISIBLE);

        mWatercolorPenImageView.setImageResource(mIsNightMode ? R.drawable.ic_watercolor_pen_night : R.drawable.ic_watercolor_pen);
        mWatercolorPenImageViewShadow.setVisibility(INVISIBLE);

        mMarkPenImageView.setImageResource(mIsNightMode ? R.drawable.ic_mark_pen_night : R.drawable.ic_mark_pen);
        mMarkPenImageViewShadow.setVisibility(INVISIBLE);

        mLassoImageView.setImageResource(mIsNightMode ? R.drawable.ic_lasso_night : R.drawable.ic_lasso);
        mLassoImageViewShadow.setVisibility(INVISIBLE);

        mEraseImageView.setImageResource(mIsNightMode ? R.drawable.ic_erase_night : R.drawable.ic_erase);
        mEraseImageViewShadow.setVisibility(INVISIBLE);

        // Only the first child is read, and it must be an ImageView. In night mode it is hidden,
        // and an empty container is skipped.
        if (mCurrentPenView.getChildCount() > 0) {
            ImageView curPenView = (ImageView) mCurrentPenView.getChildAt(0);
            curPenView.setVisibility(mIsNightMode ? INVISIBLE : VISIBLE);
        }
        setTargetImageViewResource();
        recreatePopupWindowIfNeed();
    }

    private void resetPickerSizeAndScroll(boolean isResetLocation) {
        // When the flag is false, the locations go back to bottom center and right bottom and are
        // saved before the layout is updated.
        if (!isResetLocation) {
            mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
            mPickerMoveLocation = PickerMoveLocation.RIGHT_BOTTOM;
            mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
            saveLocationAndStatus();
        }

        int scrollDx = calculateScrollDxIfNeed(mCurrentPenView);
        // Scrolling happens before the layout update, so the location is worked out with the pen
        // list already at its new offset.
        mPenScrollView.scrollTo(scrollDx, 0);

        LogUtil.d(TAG, "updatePickerSize: scrollDx=" + scrollDx);

        updateTargetImageViewLocation();
        updatePickerLocation(false, false);
    }

    private void refreshPickerLayout() {
        updateTargetImageViewLocation();

        updatePickerLocation(false, false);
    }

    /**
     * These static accessors let code outside the instance read and set its rebound and expand
     * state.
     */
    static boolean isAutoMiniSwitchOn(VivoToolPicker curVivoToolPicker) {
        return curVivoToolPicker.mIsAutoMiniSwitchOn;
    }

    static void setReboundLastX(VivoToolPicker curVivoToolPicker, float reboundLastX) {
        curVivoToolPicker.mReboundLastX = reboundLastX;
    }

    static boolean isExpandCanceled(VivoToolPicker curVivoToolPicker) {
        return curVivoToolPicker.mIsExpandCanceled;
    }

    static void setReboundLastY(VivoToolPicker curVivoToolPicker, float reboundLastY) {
        curVivoToolPicker.mReboundLastY = reboundLastY;
    }

    private void narrowWithoutAnimator() {
        // 取消模糊和缩放效果
        mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        // Any scale left from a zoom animator is cleared on both the root and the shadow, because
        // each zoom direction scales a different view.
        mRootLayout.setScaleX(1f);
        mRootLayout.setScaleY(1f);
        mShadowLayout.setScaleX(1f);
        mShadowLayout.setScaleY(1f);

        // target layout 设置 margin
        FrameLayout.LayoutParams targetImgLayoutParams = (LayoutParams) mTargetImgLayout.getLayoutParams();
        float radius = DisplayUtil.dp2px(getContext(), 34f);

        int penWidth = mIsSplitScreenMode ?
                mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width_split_screen) :
                mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_pen_width);
        // The pen is centred inside a circle of the given radius. With radius 102 px and penWidth
        // 150, the margin is (204 - 150) / 2 = 27. A pen wider than the circle gives 0, not a
        // negative margin.
        int penMargin = Math.max(0, (int) ((radius * 2 - penWidth) / 2));
        // The shadow is one circle tall plus its top and bottom padding, so the padding stays free
        // for the shadow to draw in.
        int mShadowHeight = (int) (radius * 2 + mShadowLayout.getPaddingTop() + mShadowLayout.getPaddingBottom());

        targetImgLayoutParams.setMarginStart(penMargin);
        targetImgLayoutParams.setMarginEnd(penMargin);
        mTargetImgLayout.setLayoutParams(targetImgLayoutParams);

        // These offsets move the clip inward by the amount the margins shrank. With
        // mOriginMarginStart 40 and penMargin 27, the content outline starts 13 px in.
        int targetImgXOffset = mOriginMarginStart - penMargin;
        int targetImgYOffset = mOriginMarginEnd - penMargin;

        LayoutParams shadowLayoutParams = (LayoutParams) mShadowLayout.getLayoutParams();
        shadowLayoutParams.height = mShadowHeight;
        shadowLayoutParams.setMarginStart(targetImgXOffset);
        shadowLayoutParams.setMarginEnd(targetImgYOffset);
        mShadowLayout.setLayoutParams(shadowLayoutParams);
        mShadowLayout.setShadowRadius(radius);

        mContentLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline height is the shadow height minus both paddings, which is the circle
                // diameter. The corner radius is the same, so the narrowed content clips to a pill
                // shape.
                outline.setRoundRect(targetImgXOffset, 0,
                        mContentLayout.getWidth() - targetImgYOffset,
                        mShadowHeight - mShadowLayout.getPaddingBottom() - mShadowLayout.getPaddingTop(), radius);
            }
        });
        mContentLayout.setClipToOutline(true);

        LogUtil.d(TAG, "narrowWithoutAnimator: content width=" + mContentLayout.getWidth());

        mTargetLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, mTargetLayout.getWidth(), mTargetLayout.getHeight(), radius);
            }
        });
        mTargetLayout.setClipToOutline(true);

        // The pending callbacks are dropped so that no animator still ending afterwards runs its
        // follow-up on a picker that is already narrowed.
        mRotationEndCallback = null;
        mNarrowEndCallback = null;
        mReboundCallback = null;
        mTranslationEndCallback = null;
        mInterceptTouchEvent = false;
        mIsEnteredPickerDownLogic = false;

        // The content is hidden and set to alpha 0, so a later expand fades it in from fully
        // transparent.
        mContentLayout.setVisibility(INVISIBLE);
        mContentLayout.setAlpha(0f);
        mTargetLayout.setVisibility(VISIBLE);

        mRootLayout.setIntercept(false);
        mRootLayout.setRotation(0f);
        mRootLayout.setAlpha(1f);
        mTargetImgLayout.setRotation(0f);

        // The status is set last, after every view is back in its narrowed state. Moved deltas
        // reset so the next drag starts from zero.
        mPickerStatus = VivoToolPicker.PickerStatus.NARROWED;
        mMovedDx = 0;
        mMovedDy = 0;
    }

}
