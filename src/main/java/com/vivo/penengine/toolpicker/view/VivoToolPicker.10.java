package com.vivo.penengine.toolpicker.view;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.animation.FlingAnimation;
import com.vivo.penengine.toolpicker.springkit.scorller.ReboundOverScroller;
import com.vivo.penengine.toolpicker.util.ConvertUtil;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {

    /**
     * The hash code suffix keeps log lines of separate picker instances apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;

    private ReboundOverScroller mScrollerX;
    private ReboundOverScroller mScrollerY;

    private FlingAnimation mXFlingAnimation;
    private FlingAnimation mYFlingAnimation;

    private ValueAnimator mNarrowAnimator;
    private ValueAnimator mExpandAnimator;
    private ValueAnimator mAlphaAnimator;
    private ValueAnimator mRotationAnimator;
    private ValueAnimator mTranslationAnimator;
    private ValueAnimator mZoomOutAnimator;
    private ValueAnimator mZoomInAnimator;
    private AnimatorSet mShowAnimatorSet;
    private AnimatorSet mHideAnimatorSet;

    private PickerMoveLocation mPickerMoveLocation;

    private View mTargetCenterView;
    private BaseHoverLayout mTargetImgLayout;

    private boolean mIsPointErase;
    private boolean mNeedUpdateRebound;
    private boolean mNeedDismissPopupWindow;
    private Pen mCurrentPen;
    private Pen mBallPointPen;
    private Pen mPencil;
    private Pen mFountainPen;
    private Pen mMarkPen;
    private Pen mWatercolorPen;
    private Pen mPointErase;
    private Pen mStrokeErase;
    private Pen mLasso;

    private boolean mLastStatusIsNarrowed;
    private boolean mLastDraggable;
    private String mLastStatusLocation;

    private InterceptFrameLayout mRootLayout;
    private CustomFrameLayout mBallPointPenLayout;
    private CustomFrameLayout mPencilLayout;
    private CustomFrameLayout mFountainLayout;
    private CustomFrameLayout mWaterLayout;
    private CustomFrameLayout mMarkPenLayout;
    private CustomFrameLayout mEraseLayout;
    private FrameLayout mLassoLayout;
    private ViewGroup mCurrentPenView;
    private ImageView mPencilImageViewColor;
    private ImageView mFountainPenImageViewColor;
    private ImageView mMarkPenImageViewColor;
    private ImageView mWatercolorPenImageViewColor;
    private ImageView mBallPointPenImageViewColor;

    private DoodleView mDoodleView;

    private EraseSelectPopupWindow mEraseSelectPopupWindow;

    private OnAnimatorEndCallback mHideEndCallback;
    private OnAnimatorEndCallback mRotationEndCallback;

    private final Context mContext;

    private interface OnAnimatorEndCallback {
        void onAnimatorEnd();
    }

    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED,
    }

    public enum PickerLocation {
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER,
    }

    public enum MiniPickerLocation {
        NONE,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
    }

    /**
     * Combines the four full-size edge positions, the four mini corners and CENTER_CENTER.
     * CENTER_CENTER is never chosen during init.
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
        RIGHT_BOTTOM,
    }

    // Pen types: 1 ball point, 2 fountain, 3 mark, 4 pencil, 5 watercolor, 6 point eraser, 7 stroke eraser, 8 lasso
    private void initOrUpdatePen() {
        if (mBallPointPen == null) {
            // Pen objects are created only once and then refreshed in place through setData.
            // Fields such as mCurrentPen keep pointing at live objects across calls.
            mBallPointPen = new Pen();
            mBallPointPen.setPenType(1);
        }
        // A null from storage leaves the pen's previous or default data unchanged.
        Pen tempBallPointPen = PenDataManager.getPen(mContext, 1);
        if (tempBallPointPen != null) {
            mBallPointPen.setData(tempBallPointPen);
        }
        setColorFilter(mBallPointPenImageViewColor, mBallPointPen);

        if (mFountainPen == null) {
            mFountainPen = new Pen();
            mFountainPen.setPenType(2);
        }
        Pen tempFountainPen = PenDataManager.getPen(mContext, 2);
        if (tempFountainPen != null) {
            mFountainPen.setData(tempFountainPen);
        }
        setColorFilter(mFountainPenImageViewColor, mFountainPen);

        if (mPencil == null) {
            mPencil = new Pen();
            mPencil.setPenType(4);
        }
        Pen tempPencil = PenDataManager.getPen(mContext, 4);
        if (tempPencil != null) {
            mPencil.setData(tempPencil);
        }
        setColorFilter(mPencilImageViewColor, mPencil);

        if (mWatercolorPen == null) {
            mWatercolorPen = new Pen();
            mWatercolorPen.setPenType(5);
        }
        Pen tempPencileft = PenDataManager.getPen(mContext, 5);
        if (tempPencileft != null) {
            mWatercolorPen.setData(tempPencileft);
        }
        setColorFilter(mWatercolorPenImageViewColor, mWatercolorPen);

        if (mMarkPen == null) {
            mMarkPen = new Pen();
            mMarkPen.setPenType(3);
        }
        Pen tempMarkpen = PenDataManager.getPen(mContext, 3);
        if (tempMarkpen != null) {
            mMarkPen.setData(tempMarkpen);
        }
        setColorFilter(mMarkPenImageViewColor, mMarkPen);

        // The lasso is never loaded from stored data and gets no color filter, just like the two
        // erasers.
        if (mLasso == null) {
            mLasso = new Pen();
            mLasso.setPenType(8);
        }

        if (mPointErase == null) {
            mPointErase = new Pen();
            mPointErase.setPenType(6);
        }
        Pen tempPointErase = PenDataManager.getPen(mContext, 6);
        if (tempPointErase != null) {
            mPointErase.setData(tempPointErase);
        }

        if (mStrokeErase == null) {
            mStrokeErase = new Pen();
            mStrokeErase.setPenType(7);
        }
        Pen tempStrokeErase = PenDataManager.getPen(mContext, 7);
        if (tempStrokeErase != null) {
            mStrokeErase.setData(tempStrokeErase);
        }

        final int curPenType = PenDataManager.getCurrentPenType(mContext);
        final boolean curPointErase = PenDataManager.isPointEraser(mContext);
        mIsPointErase = curPointErase;
        // Any stored type not matched below, including 7 and unknown values, falls to the stroke
        // eraser.
        if (curPenType == 1) {
            mCurrentPen = mBallPointPen;
            mCurrentPenView = mBallPointPenLayout;
        } else if (curPenType == 4) {
            mCurrentPen = mPencil;
            mCurrentPenView = mPencilLayout;
        } else if (curPenType == 2) {
            mCurrentPen = mFountainPen;
            mCurrentPenView = mFountainLayout;
        } else if (curPenType == 3) {
            mCurrentPen = mMarkPen;
            mCurrentPenView = mMarkPenLayout;
        } else if (curPenType == 5) {
            mCurrentPen = mWatercolorPen;
            mCurrentPenView = mWaterLayout;
        } else if (curPenType == 8) {
            mCurrentPen = mLasso;
            mCurrentPenView = mLassoLayout;
        } else if (curPenType == 6) {
            mCurrentPen = mPointErase;
            mCurrentPenView = mEraseLayout;
            // Keeps the stored point-eraser flag consistent with the chosen eraser type.
            if (!curPointErase) {
                PenDataManager.setIsPointEraser(mContext, true, false);
            }
        } else {
            mCurrentPen = mStrokeErase;
            mCurrentPenView = mEraseLayout;
            if (curPointErase) {
                PenDataManager.setIsPointEraser(mContext, false, false);
            }
        }
        AccessibilityUtil.setPenDescription(mContext, getTargetPenView(curPenType), true, curPenType);
        updateImageResource();
        // mCurrentPen must already be assigned here, because choosePen reads its type.
        choosePen(mCurrentPen.getPenType());
        setTargetImageShadow();

        // Mark-pen line drawing is applied only on ROM versions over 16, and it is skipped while
        // no DoodleView is attached.
        if (SystemPropertiesUtils.isRomVersionOver16()) {
            boolean isMarkPenDrawLineEnable = PenDataManager.isMarkPenDrawLineEnable(mContext, false);
            if (mDoodleView != null) {
                mDoodleView.enableMarkPenDrawLine(isMarkPenDrawLineEnable);
            }
        }
    }

    private void initPickerLocationAndStatus() {
        // Each key falls back to a default when it was never stored.
        if (SPUtils.contains(getContext(), "picker_location")) {
            mCurPickerLocation = ConvertUtil.convertToPickerLocation(SPUtils.getInt(getContext(), "picker_location", PickerLocation.BOTTOM_CENTER.ordinal()));
        } else {
            mCurPickerLocation = PickerLocation.BOTTOM_CENTER;
        }
        LogUtil.d(TAG, "initPickerLocationAndStatus: mCurPickerLocation=" + mCurPickerLocation);

        if (SPUtils.contains(getContext(), "mini_picker_Location")) {
            mCurMiniPickerLocation = ConvertUtil.convertToMiniPickerLocation(SPUtils.getInt(getContext(), "mini_picker_Location", MiniPickerLocation.LEFT_BOTTOM.ordinal()));
        } else {
            mCurMiniPickerLocation = MiniPickerLocation.LEFT_BOTTOM;
        }
        LogUtil.d(TAG, "initPickerLocationAndStatus: mCurMiniPickerLocation=" + mCurMiniPickerLocation);

        if (SPUtils.contains(mContext, "tool_picker_draggable")) {
            mLastDraggable = SPUtils.getBoolean(mContext, "tool_picker_draggable", true);
        } else {
            // With no stored value, the draggable default comes from canDragPicker instead of a
            // constant.
            mLastDraggable = canDragPicker();
        }
        LogUtil.d(TAG, "initPickerLocationAndStatus: mLastDraggable=" + mLastDraggable);

        if (SPUtils.contains(getContext(), "picker_status")) {
            mPickerStatus = ConvertUtil.convertToPickerStatus(SPUtils.getInt(getContext(), "picker_status", PickerStatus.EXPANDED.ordinal()));
        } else {
            mPickerStatus = PickerStatus.EXPANDED;
        }
        LogUtil.d(TAG, "initPickerLocationAndStatus: mPickerStatus=" + mPickerStatus);

        // Only NARROWED counts as narrowed here, but both NARROWED and NARROWING pick a mini
        // corner below.
        mLastStatusIsNarrowed = (mPickerStatus == PickerStatus.NARROWED);
        // The remembered location is the mini corner's name when narrowed, otherwise the full
        // picker location's name.
        mLastStatusLocation = mLastStatusIsNarrowed ? mCurMiniPickerLocation.toString() : mCurPickerLocation.toString();

        if (mPickerStatus == PickerStatus.NARROWED || mPickerStatus == PickerStatus.NARROWING) {
            if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP) {
                mPickerMoveLocation = PickerMoveLocation.LEFT_TOP;
            } else if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_BOTTOM) {
                mPickerMoveLocation = PickerMoveLocation.LEFT_BOTTOM;
            } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                mPickerMoveLocation = PickerMoveLocation.RIGHT_TOP;
            } else {
                mPickerMoveLocation = PickerMoveLocation.RIGHT_BOTTOM;
            }
        } else {
            if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                mPickerMoveLocation = PickerMoveLocation.LEFT_CENTER;
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                mPickerMoveLocation = PickerMoveLocation.TOP_CENTER;
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
            } else {
                mPickerMoveLocation = PickerMoveLocation.BOTTOM_CENTER;
            }
        }
        // Runs only after every location, status and draggable field has been resolved.
        saveLocationAndStatus();
    }

    private boolean isAnimatorRunning(ValueAnimator animator) {
        // isStarted also covers an animator still in its start delay, when isRunning is false.
        return animator != null && (animator.isRunning() || animator.isStarted());
    }

    private boolean isCanHandWriting() {
        if (mDoodleView == null) {
            return false;
        } else {
            return mDoodleView.isCanHandWriting();
        }
    }

    private boolean isClickView(View view, MotionEvent event) {
        if (view.getVisibility() != View.VISIBLE || !view.isClickable()) {
            return false;
        }

        View parent = (View) view.getParent();
        if (parent != null && parent.getVisibility() != View.VISIBLE) {
            return false;
        }

        final float touchX = event.getRawX();
        final float touchY = event.getRawY();

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        // The on-screen bounds depend on how the root layout is rotated
        int startX;
        int startY;
        int endX;
        int endY;
        // Bounds come from raw screen coordinates so they match getLocationOnScreen. Rotation is
        // compared exactly, so any angle other than 0 or 90, including ones in the middle of a
        // rotation, takes the last branch.
        if (mRootLayout.getRotation() == 0) {
            startX = loc[0];
            endX = startX + view.getWidth();
            startY = loc[1];
            endY = startY + view.getHeight();
        } else if (mRootLayout.getRotation() == 90) {
            startX = loc[0] - view.getHeight();
            endX = loc[0];
            startY = loc[1];
            endY = startY + view.getWidth();
            // A view with its own non-zero rotation keeps its unrotated horizontal extent from
            // loc[0].
            if (view.getRotation() != 0) {
                startX = loc[0];
                endX = startX + view.getWidth();
            }
        } else {
            startX = loc[0];
            endX = startX + view.getHeight();
            startY = loc[1] - view.getWidth();
            endY = loc[1];
            if (view.getRotation() != 0) {
                startY = loc[1];
                endY = startY + view.getHeight();
            }
        }

        // The inequalities are strict, so a touch exactly on an edge counts as a miss.
        return touchX > startX && touchX < endX && touchY > startY && touchY < endY;
    }

    private boolean isEnableHandWriting() {
        if (mDoodleView == null) {
            return false;
        } else {
            return mDoodleView.isEnableHandWriting();
        }
    }

    /**
     * Any running animator, fling, or unfinished scroller blocks the caller. Null ones are
     * ignored.
     */
    private boolean isPickerAnimatorRunning() {
        if (isAnimatorRunning(mRotationAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mTranslationAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mExpandAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mNarrowAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mAlphaAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mZoomInAnimator)) {
            return true;
        }

        if (isAnimatorRunning(mZoomOutAnimator)) {
            return true;
        }

        if (mHideAnimatorSet != null && mHideAnimatorSet.isRunning()) {
            return true;
        }

        if (mShowAnimatorSet != null && mShowAnimatorSet.isRunning()) {
            return true;
        }

        if (mXFlingAnimation != null && mXFlingAnimation.isRunning()) {
            return true;
        }

        if (mYFlingAnimation != null && mYFlingAnimation.isRunning()) {
            return true;
        }

        if (mScrollerX != null && !mScrollerX.isFinished()) {
            return true;
        }

        return mScrollerY != null && !mScrollerY.isFinished();
    }

    /**
     * Narrower than isPickerAnimatorRunning: only the translation animator and the two flings
     * count, not the scrollers.
     */
    private boolean isTranslationAnimationRunning() {
        if (isAnimatorRunning(mTranslationAnimator)) {
            return true;
        }

        if (mXFlingAnimation != null && mXFlingAnimation.isRunning()) {
            return true;
        }

        return mYFlingAnimation != null && mYFlingAnimation.isRunning();
    }

    /**
     * These static accessors let same-package code read and write private state without widening
     * field visibility.
     */
    static EraseSelectPopupWindow getEraseSelectPopupWindow(VivoToolPicker pickView) {
        return pickView.mEraseSelectPopupWindow;
    }

    static void setNeedDismissPopupWindow(VivoToolPicker pickView, boolean val) {
        pickView.mNeedDismissPopupWindow = val;
    }

    /**
     * Returns false when start and end are on the same side (both left or both right). Otherwise
     * returns true once the target center view's window x has reached offsetX from the end side.
     * An end of TOP_CENTER, BOTTOM_CENTER or CENTER_CENTER always gives false.
     */
    private boolean judeStopByXFlingAnimation(PickerMoveLocation start, PickerMoveLocation end, float offsetX) {
        if (start == PickerMoveLocation.LEFT_TOP || start == PickerMoveLocation.LEFT_CENTER || start == PickerMoveLocation.LEFT_BOTTOM) {
            if (end == PickerMoveLocation.LEFT_TOP || end == PickerMoveLocation.LEFT_CENTER || end == PickerMoveLocation.LEFT_BOTTOM) {
                return false;
            }
        } else if (start == PickerMoveLocation.RIGHT_TOP || start == PickerMoveLocation.RIGHT_CENTER || start == PickerMoveLocation.RIGHT_BOTTOM) {
            if (end == PickerMoveLocation.RIGHT_TOP || end == PickerMoveLocation.RIGHT_CENTER || end == PickerMoveLocation.RIGHT_BOTTOM) {
                return false;
            }
        }

        if (end == PickerMoveLocation.LEFT_TOP || end == PickerMoveLocation.LEFT_CENTER || end == PickerMoveLocation.LEFT_BOTTOM) {
            int[] location = new int[2];
            mTargetCenterView.getLocationInWindow(location);

            if (location[0] <= offsetX) {
                return true;
            }
        } else if (end == PickerMoveLocation.RIGHT_TOP || end == PickerMoveLocation.RIGHT_CENTER || end == PickerMoveLocation.RIGHT_BOTTOM) {
            int[] location = new int[2];
            mTargetCenterView.getLocationInWindow(location);

            if (location[0] >= offsetX) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as the x check, on the vertical axis: both ends on the top row or both on the
     * bottom row give false. An end of LEFT_CENTER, RIGHT_CENTER or CENTER_CENTER always gives
     * false.
     */
    private boolean judeStopByYFlingAnimation(PickerMoveLocation start, PickerMoveLocation end, float offsetY) {
        if (start == PickerMoveLocation.LEFT_TOP || start == PickerMoveLocation.TOP_CENTER || start == PickerMoveLocation.RIGHT_TOP) {
            if (end == PickerMoveLocation.LEFT_TOP || end == PickerMoveLocation.TOP_CENTER || end == PickerMoveLocation.RIGHT_TOP) {
                return false;
            }
        } else if (start == PickerMoveLocation.LEFT_BOTTOM || start == PickerMoveLocation.BOTTOM_CENTER || start == PickerMoveLocation.RIGHT_BOTTOM) {
            if (end == PickerMoveLocation.LEFT_BOTTOM || end == PickerMoveLocation.BOTTOM_CENTER || end == PickerMoveLocation.RIGHT_BOTTOM) {
                return false;
            }
        }

        if (end == PickerMoveLocation.LEFT_TOP || end == PickerMoveLocation.TOP_CENTER || end == PickerMoveLocation.RIGHT_TOP) {
            int[] location = new int[2];
            mTargetCenterView.getLocationInWindow(location);

            if (location[1] <= offsetY) {
                return true;
            }
        } else if (end == PickerMoveLocation.LEFT_BOTTOM || end == PickerMoveLocation.BOTTOM_CENTER || end == PickerMoveLocation.RIGHT_BOTTOM) {
            int[] location = new int[2];
            mTargetCenterView.getLocationInWindow(location);

            if (location[1] >= offsetY) {
                return true;
            }
        }

        return false;
    }

    @SuppressLint("SecDev_Intent_05")
    private void jumpToSetting() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.penwrite", "com.vivo.penwrite.ui.PenSettingActivity"));
            // NEW_TASK allows starting the activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "jumpToSetting: start activity error", e);
        }
    }

    static ValueAnimator getExpandAnimator(VivoToolPicker pickView) {
        return pickView.mExpandAnimator;
    }

    static void setNeedUpdateRebound(VivoToolPicker picker, boolean val) {
        picker.mNeedUpdateRebound = val;
    }

    static OnAnimatorEndCallback getHideEndCallback(VivoToolPicker pickView) {
        return pickView.mHideEndCallback;
    }

    static void setPickerStatus(VivoToolPicker pickView, PickerStatus status) {
        pickView.mPickerStatus = status;
    }

    private void onRotationEndExpandToCenterBottom(boolean isWithAnimator, boolean isFromHandClick) {
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
        doExpandToCenterBottom(isWithAnimator, isFromHandClick);
    }

    // Lets a running rotation finish back to 0 degrees before expanding to the bottom center
    private void expandToCenterBottomAfterRotation(final boolean isWithAnimator, final boolean isFromHandClick) {
        if (isAnimatorRunning(mRotationAnimator)) {
            // The callback repeats the same reset and expand once the reverse rotation ends.
            // Passing the negated current angle returns it to 0; for example, 90 is rotated by
            // -90.
            mRotationEndCallback = () -> onRotationEndExpandToCenterBottom(isWithAnimator, isFromHandClick);
            startRotationAnimator(-(int) mRootLayout.getRotation(), false);
        } else {
            mTargetImgLayout.setRotation(0);
            mRootLayout.setRotation(0);
            doExpandToCenterBottom(isWithAnimator, isFromHandClick);
        }
    }

    private void resetAndExpandToCenterBottom(boolean isWithAnimator, boolean isFromHandClick) {
        // Both rotations are cleared before expanding, so the layout and later hit tests use the
        // 0-degree case.
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
        doExpandToCenterBottom(isWithAnimator, isFromHandClick);
    }

    private void resetAndExpandToCenterTop(boolean isWithAnimator, boolean isFromHandClick) {
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
        doExpandToCenterTop(isWithAnimator, isFromHandClick);
    }
}
