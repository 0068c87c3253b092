package com.vivo.penengine.toolpicker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.vivo.penengine.R;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.util.CubicInterpolator;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.OnPickerShowStatusListener;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;

/**
 * 容纳多个画笔工具的工具选择器.
 *
 * @see PickerLocation 工具选择器的展开位置
 * @see PickerStatus 工具选择器的收缩/展开状态
 * @see MiniPickerLocation 工具选择器收缩后的位置
 */
public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    /**
     * The hash code tells instances apart in the log.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private FrameLayout mTargetLayout;
    private BaseHoverLayout mTargetImgLayout;
    //根部布局容器（用来改变画笔图标的旋转角度）
    private InterceptFrameLayout mRootLayout;

    private ContentLayout mContentLayout;


    //画笔视图切换容器
    private InterceptScrollView mPenScrollView;

    private ViewGroup mCurrentPenView;

    private OnPickerShowStatusListener mPickerShowStatusListener;

    // 工具选择器展开位置、收缩位置、移动位置
    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;

    //工具选择器(收缩状态/伸展状态)
    private PickerStatus mPickerStatus;
    private AnimatorSet mShowAnimatorSet;
    private OnAnimatorEndCallback mRotationEndCallback;
    private OnAnimatorEndCallback mNarrowEndCallback;
    private OnReboundCallback mReboundCallback;
    private OnAnimatorEndCallback mTranslationEndCallback;
    private OnAnimatorEndCallback mShowEndCallback;
    private ShowStatus mShowStatus;

    private boolean mInterceptTouchEvent;
    private float mDistanceX;
    private float mDistanceY;
    private float mMovedDx;
    private float mMovedDy;
    private int mOriginMarginStart;
    private int mOriginMarginEnd;

    private ShadowLayout mShadowLayout;
    private boolean mHasInited;
    private boolean mIsPickerWaitingToShow;
    private boolean mIsEnteredPickerDownLogic;
    private boolean mIsTranslationCanceled;
    private boolean mIsUpForPanelStatusVCode;

    /**
     * Shadow radius and navigation bar fit are applied on every call, even when a show is already
     * running or the picker is already shown.
     */
    private void executeShowAnimator() {
        updateShadowRadiusMode();
        fitNavigationBar();
        // The offsets animate from a signed distance to 0 and are applied to these starting
        // translations, so the picker slides in and ends where it already sits.
        float startY = mRootLayout.getTranslationY();
        float startX = mRootLayout.getTranslationX();

        if (mShowAnimatorSet != null && mShowAnimatorSet.isRunning()) {
            return;
        }

        if (mShowStatus == ShowStatus.SHOWED) {
            //已显示时直接回调结束
            if (mShowEndCallback != null) {
                mShowEndCallback.onAnimatorEnd();
            }
            return;
        }

        initOrUpdatePen();
        // Status is set before the animation starts, so a repeated call during the slide returns
        // at the running check or the SHOWED check.
        mShowStatus = ShowStatus.SHOWED;
        if (mPickerShowStatusListener != null) {
            mPickerShowStatusListener.onPickerShow();
        }

        mShowAnimatorSet = new AnimatorSet();
        ValueAnimator translationAnimator;
        // When expanded, the slide distance is the real height: TOP and LEFT come from the
        // negative side, BOTTOM and every other location (RIGHT, NONE) from the positive side.
        if (mPickerStatus == PickerStatus.EXPANDED) {
            //根据展开位置选择滑入方向
            if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                translationAnimator = ValueAnimator.ofFloat(-getRealHeight(), 0);
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                translationAnimator = ValueAnimator.ofFloat(getRealHeight(), 0);
            } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                translationAnimator = ValueAnimator.ofFloat(-getRealHeight(), 0);
            } else {
                translationAnimator = ValueAnimator.ofFloat(getRealHeight(), 0);
            }
        } else {
            // A mini picker slides 66dp: from above for the two top corners, from below for any
            // other corner, including NONE.
            float miniY = DisplayUtil.dp2px(getContext(), 66);
            if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP || mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                translationAnimator = ValueAnimator.ofFloat(-miniY, 0);
            } else {
                translationAnimator = ValueAnimator.ofFloat(miniY, 0);
            }
        }
        translationAnimator.addUpdateListener((valueAnimator) -> onShowTranslationUpdate(startY, startX, valueAnimator));
        // The translation runs 350ms and the alpha 183ms, so the picker is fully opaque about
        // halfway through the slide; the set ends with the translation.
        translationAnimator.setDuration(350L);
        translationAnimator.setInterpolator(new CubicInterpolator(0.18f, 0.09f, 0.21f, 1f));

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.addUpdateListener((valueAnimator) -> onShowAlphaUpdate(valueAnimator));
        alphaAnimator.setDuration(183L);
        alphaAnimator.setInterpolator(new CubicInterpolator(0.33f, 0f, 0.67f, 1f));

        mShowAnimatorSet.playTogether(translationAnimator, alphaAnimator);
        mShowAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                VivoToolPicker.this.setVisibility(VISIBLE);
                VivoToolPicker.getRootLayout(VivoToolPicker.this).setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                VivoToolPicker.releaseValueAnimator(VivoToolPicker.this, translationAnimator);
                VivoToolPicker.releaseValueAnimator(VivoToolPicker.this, alphaAnimator);
                VivoToolPicker.endReboundState(VivoToolPicker.this);
                if (VivoToolPicker.getShowEndCallback(VivoToolPicker.this) != null) {
                    VivoToolPicker.getShowEndCallback(VivoToolPicker.this).onAnimatorEnd();
                }
                // The shared end callback fires only when no other picker animator is still
                // running, so it runs once after the last of the overlapping animations.
                if (!VivoToolPicker.checkPickerAnimatorRunning(VivoToolPicker.this)) {
                    VivoToolPicker.getAnimatorEndCallback(VivoToolPicker.this).onAnimatorEnd();
                }
            }
        });
        mShowAnimatorSet.start();
        // The event and the pen start time are recorded only when a show animation really starts,
        // not on the early returns.
        VCodeUtils.simpleUploadVCodeEvent("type_content", getEnableTool().toString(),
            "S664|10006", System.currentTimeMillis(), getContext());
        StylusUseTimeConfig.setPenDurStartTime(System.currentTimeMillis());
    }

    private void expandMiniPicker() {
        // While any picker animator runs, the call is dropped without logging or changing
        // location.
        if (isPickerAnimatorRunning()) {
            return;
        }
        LogUtil.d(TAG, "expandMiniPicker: mCurPickerLocation=" + mCurPickerLocation
                + ", mCurMiniPickerLocation=" + mCurMiniPickerLocation
                + ", canDrag=" + canDragPicker());
        // When dragging is not allowed, this pair always routes to expandToBottomCenter below.
        if (!canDragPicker()) {
            //假状态，将选择器状态置为一个可扩展的状态，然后扩展为底部
            mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
            mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
        }
        mIsUpForPanelStatusVCode = true;
        // The corner and the previous location pick the target together: a previous top/bottom
        // location keeps the corner's vertical side, a previous left/right location keeps its
        // horizontal side. For example, LEFT_TOP with RIGHT_CENTER gives the left center. With
        // NONE in either field nothing expands, though the flag above is already set.
        if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP) {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                expandToLeftCenter();
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                expandToTopCenter();
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                expandToLeftCenter();
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                expandToTopCenter();
            }
        } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                expandToRightCenter();
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                expandToTopCenter();
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                expandToRightCenter();
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                expandToTopCenter();
            }
        } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_BOTTOM) {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                expandToRightCenter();
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                expandToBottomCenter();
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                expandToRightCenter();
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                expandToBottomCenter();
            }
        } else if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_BOTTOM) {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                expandToLeftCenter();
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                expandToBottomCenter();
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                expandToLeftCenter();
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                expandToBottomCenter();
            }
        }
    }

    private void expandToBottomCenter() {
        // Not draggable: expand instantly, scroll the pen list by the computed offset, place the
        // target image, then narrow again instantly, so the animated expand starts from an updated
        // narrowed state.
        if (!canDragPicker()) {
            expandWithoutAnimator();
            int scrollDx = calculateScrollDxIfNeed(mCurrentPenView);
            LogUtil.d(TAG, "expandToBottomCenter: scroll x=" + scrollDx);
            mPenScrollView.scrollBy(scrollDx, 0);
            updateTargetImageViewLocation();
            narrowWithoutAnimator();
            realUpdatePickerLocationForNarrow();
        }
        mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
        mPickerMoveLocation = PickerMoveLocation.BOTTOM_CENTER;
        mRootLayout.setRotation(0f);
        mTargetImgLayout.setRotation(0f);
        // The root's current scale is handed to the shadow layout and the root is reset to 1;
        // skipped when the shadow already carries a scale other than 1.
        if (mShadowLayout.getScaleX() == 1) {
            float scaleCommon = mRootLayout.getScaleX();
            mShadowLayout.setScaleX(scaleCommon);
            mShadowLayout.setScaleY(scaleCommon);
            mRootLayout.setScaleX(1f);
            mRootLayout.setScaleY(1f);
        }

        // Centred horizontally, e.g. width 1080 and real width 800 give x = 140; vertically the
        // bottom edge is pushed down by the shadow's top padding plus the raise compensation.
        float expectedTranslationX = (DisplayUtil.getContextWidth(getContext()) - getRealWidth()) / 2f;
        float expectedTranslationY = DisplayUtil.getContextHeight(getContext()) - getRealHeight()
                + mShadowLayout.getPaddingTop() + getMiniPickerSystemRaiseCompensation();
        // getLocationInWindow applies the view's transform, so the distance is from where the root
        // is drawn now to the target.
        int[] location = new int[2];
        mRootLayout.getLocationInWindow(location);
        float distanceX = expectedTranslationX - location[0];
        float distanceY = expectedTranslationY - location[1];
        mDistanceX = 0;
        mDistanceY = 0;

        startExpandAnimator(true, false, 100, 417, 0);

        // Cleared before starting, so a callback left from an earlier move does not fire at the
        // end of this one.
        mTranslationEndCallback = null;
        startTranslationAnimator(distanceX, distanceY, 417, 100);

        //开始收缩缩放动画
        startZoomOutAnimator(250);
    }

    private void expandToLeftCenter() {
        mCurPickerLocation = PickerLocation.LEFT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.LEFT_CENTER;
        // The image gets the angle opposite to the root.
        mRootLayout.setRotation(90f);
        mTargetImgLayout.setRotation(-90f);
        if (mShadowLayout.getScaleX() == 1) {
            float scaleCommon = mRootLayout.getScaleX();
            mShadowLayout.setScaleX(scaleCommon);
            mShadowLayout.setScaleY(scaleCommon);
            mRootLayout.setScaleX(1f);
            mRootLayout.setScaleY(1f);
        }

        // After a 90 degree rotation the root's top-left corner is drawn at its top-right, so x is
        // the rotated width (real height) less the shadow's bottom padding. Vertically the real
        // width is centred; with a task or navigation bar its height is added, e.g. (2400 + 100 -
        // 800) / 2 = 850.
        float expectedTranslationX = getRealHeight() - mShadowLayout.getPaddingBottom();
        float expectedTranslationY = DisplayUtil.hasTaskOrNavigationBar(getContext())
                ? ((DisplayUtil.getContextHeight(getContext()) + DisplayUtil.getTaskOrNavigationBarHeight(getContext())
                - getRealWidth()) / 2f) : ((DisplayUtil.getContextHeight(getContext()) - getRealWidth()) / 2f);
        int[] location = new int[2];
        mRootLayout.getLocationInWindow(location);
        float distanceX = expectedTranslationX - location[0];
        float distanceY = expectedTranslationY - location[1];
        mDistanceX = 0;
        mDistanceY = 0;
        // Cleared before starting, so an earlier rotation callback cannot run at this rotation's
        // end.
        mRotationEndCallback = null;
        startRotationAnimator(0f, true);

        mTranslationEndCallback = null;
        startTranslationAnimator(distanceX, distanceY, 417, 100);

        startExpandAnimator(true, false, 100, 317, 200);
        startZoomOutAnimator(250);
    }

    private void expandToRightCenter() {
        mCurPickerLocation = PickerLocation.RIGHT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
        mRootLayout.setRotation(-90f);
        mTargetImgLayout.setRotation(90f);
        if (mShadowLayout.getScaleX() == 1) {
            float scaleCommon = mRootLayout.getScaleX();
            mShadowLayout.setScaleX(scaleCommon);
            mShadowLayout.setScaleY(scaleCommon);
            mRootLayout.setScaleX(1f);
            mRootLayout.setScaleY(1f);
        }

        // After a -90 degree rotation the top-left corner is drawn at the bottom-left, so y is the
        // centred top plus the real width, and x starts the rotated width in from the right edge.
        float expectedTranslationX = DisplayUtil.getContextWidth(getContext()) - getRealHeight()
                + mShadowLayout.getPaddingBottom();
        float expectedTranslationY = DisplayUtil.hasTaskOrNavigationBar(getContext())
                ? ((DisplayUtil.getContextHeight(getContext())
                + DisplayUtil.getTaskOrNavigationBarHeight(getContext()) - getRealWidth()) / 2f + getRealWidth())
                : ((DisplayUtil.getContextHeight(getContext()) - getRealWidth()) / 2f + getRealWidth());
        int[] location = new int[2];
        mRootLayout.getLocationInWindow(location);
        float distanceX = expectedTranslationX - location[0];
        float distanceY = expectedTranslationY - location[1];
        mDistanceX = 0;
        mDistanceY = 0;
        mRotationEndCallback = null;
        startRotationAnimator(0f, true);

        mTranslationEndCallback = null;
        startTranslationAnimator(distanceX, distanceY, 417, 100);
        startExpandAnimator(true, false, 100, 317, 200);
        startZoomOutAnimator(250);
    }

    private void expandToTopCenter() {
        mCurPickerLocation = PickerLocation.TOP_CENTER;
        mPickerMoveLocation = PickerMoveLocation.TOP_CENTER;
        mRootLayout.setRotation(0f);
        mTargetImgLayout.setRotation(0f);
        if (mShadowLayout.getScaleX() == 1) {
            float scaleCommon = mRootLayout.getScaleX();
            mShadowLayout.setScaleX(scaleCommon);
            mShadowLayout.setScaleY(scaleCommon);
            mRootLayout.setScaleX(1f);
            mRootLayout.setScaleY(1f);
        }

        float expectedTranslationX = (DisplayUtil.getContextWidth(getContext()) - getRealWidth()) / 2f;
        // The top edge sits just below the status bar, moved up by the shadow's top padding.
        float expectedTranslationY = -mShadowLayout.getPaddingTop() + DisplayUtil.getStatusBarHeight(getContext());
        int[] location = new int[2];
        mRootLayout.getLocationInWindow(location);
        float distanceX = expectedTranslationX - location[0];
        float distanceY = expectedTranslationY - location[1];
        mDistanceX = 0;
        mDistanceY = 0;
        startExpandAnimator(true, false, 100, 417, 0);

        mTranslationEndCallback = null;
        startTranslationAnimator(distanceX, distanceY, 417, 100);
        startZoomOutAnimator(250);
    }

    /**
     * Puts the picker straight into the expanded state: scales back to 1, margins and heights
     * restored, pending end callbacks cleared so none fire later, touch interception off, moved
     * offsets reset to 0.
     */
    private void expandWithoutAnimator() {
        mShadowLayout.setRadiusMode(ShadowLayout.RadiusMode.NONE);
        mRootLayout.setScaleX(1f);
        mRootLayout.setScaleY(1f);
        mShadowLayout.setScaleX(1f);
        mShadowLayout.setScaleY(1f);
        float wrapRadius = getResources().getDimension(R.dimen.vivo_tool_picker_radius);
        int realHeight = getRealHeight();

        //还原ImageView的正常位置
        LayoutParams targetLayoutParams = (LayoutParams) mTargetImgLayout.getLayoutParams();
        targetLayoutParams.setMarginStart(mOriginMarginStart);
        targetLayoutParams.setMarginEnd(mOriginMarginEnd);
        mTargetImgLayout.setLayoutParams(targetLayoutParams);

        LayoutParams shadowLayoutParams = (LayoutParams) mShadowLayout.getLayoutParams();
        shadowLayoutParams.height = realHeight;
        shadowLayoutParams.setMarginStart(0);
        shadowLayoutParams.setMarginEnd(0);
        mShadowLayout.setLayoutParams(shadowLayoutParams);
        FilletManager.getInstance().updateFilletView(mShadowLayout, wrapRadius);
        mContentLayout.setClipToOutline(false);
        LogUtil.d(TAG, "expandWithoutAnimator: content width=" + mContentLayout.getWidth());
        mTargetLayout.setClipToOutline(false);

        mRotationEndCallback = null;
        mNarrowEndCallback = null;
        mReboundCallback = null;
        mTranslationEndCallback = null;
        mInterceptTouchEvent = false;
        mIsEnteredPickerDownLogic = false;
        mContentLayout.setVisibility(View.VISIBLE);
        mContentLayout.setAlpha(1f);
        // INVISIBLE rather than GONE keeps the target layout's space in the layout.
        mTargetLayout.setVisibility(View.INVISIBLE);
        mRootLayout.setIntercept(false);
        mRootLayout.setRotation(0f);
        mRootLayout.setAlpha(1f);
        mTargetImgLayout.setRotation(0f);
        mCurrentPenView.setVisibility(View.VISIBLE);
        mCurrentPenView.setAlpha(1f);
        mPickerStatus = PickerStatus.EXPANDED;
        mMovedDx = mMovedDy = 0;
    }

    /**
     * Static accessor used from anonymous listeners and other classes in this package.
     */
    static ViewGroup getCurrentPenView(VivoToolPicker vivoToolPicker) {
        return vivoToolPicker.mCurrentPenView;
    }

    static void setTranslationCanceled(VivoToolPicker vivoToolPicker, boolean isTranslationCanceled) {
        vivoToolPicker.mIsTranslationCanceled = isTranslationCanceled;
    }

    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED,
    }

    /**
     * A show() requested before init is deferred to here; the flag is cleared first so it runs
     * only once.
     */
    private void finishInit() {
        LogUtil.d(TAG, "finishInit");
        mHasInited = true;
        if (!mIsPickerWaitingToShow) {
            return;
        }
        mIsPickerWaitingToShow = false;
        show();
    }

    /**
     * 工具选择器展开的位置.
     */
    public enum PickerLocation {
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER
    }

    /**
     * 工具选择器收缩后的位置.
     */
    public enum MiniPickerLocation {
        NONE,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    /**
     * 工具选择器移动后的位置.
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

    private interface OnAnimatorEndCallback {
        void onAnimatorEnd();
    }

    private enum ShowStatus {
        NONE,
        SHOWED,
        HIDDEN
    }
}
