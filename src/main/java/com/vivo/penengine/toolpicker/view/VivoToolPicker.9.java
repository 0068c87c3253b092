package com.vivo.penengine.toolpicker.view;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED
    }

    public static enum PickerLocation {
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER
    }

    public static enum PickerMoveLocation {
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

    /**
     * The hash code is part of the tag so that log lines from separate picker instances can be
     * told apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private View mTargetCenterView;

    private boolean mIsSplitScreenMode;

    private boolean mIsHideByExternal;

    private boolean mIsPointErase;

    private boolean mIsPickerWaitingToShow;

    private boolean mIsNeedToHideUndoRedoLayout;
    private boolean mNeedUpdateRebound;

    private int mCachedSystemRaiseAmount;

    private int mDoubleClickStylusBodySwitch;
    private int mDoubleClickCustomTooType;
    private int mLightPinchStylusBodySwitch;
    private int mLightPinchCustomTooType;

    private final Set<Integer> mEnablePenTypes;
    private final MainHandler mMainHandler;
    private final Context mContext;

    private BrushFavoritesSideView.VivoToolPickerStatus mVivoToolPickerStatus;
    private BrushFavoritesSideView mBrushFavoritesSideView;

    private InterceptFrameLayout mRootLayout;
    private ShadowLayout mShadowLayout;
    private PickerStatus mPickerStatus;
    private ValueAnimator mRotationAnimator;
    private CustomFrameLayout mBallPointPenLayout, mFountainLayout, mPencilLayout,
            mWaterLayout, mMarkPenLayout, mEraseLayout;
    private FrameLayout mLassoLayout;
    private RelativeLayout mColorLayout;
    private CircleColorView mMoreExtColorView;
    private BaseHoverLayout mTargetImgLayout;
    private boolean mIsCanUpdateDistanceInNarrow;
    private OnAnimatorEndCallback mNarrowEndCallback;
    private OnReboundCallback mReboundCallback;
    private boolean mIsWaitingToInit;
    private float mRotationEndDegree;
    private OnAnimatorEndCallback mRotationEndCallback;
    private DoodleView mDoodleView;
    private Pen mCurrentPen;
    private PickerLocation mCurPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;

    private interface OnReboundCallback {
        void onReboundXUpdate(float delta);

        void onReboundYUpdate(float delta);

        void onReboundEnd();

        void onFlingEnd();
    }

    /**
     * Flings the picker to the center of the right edge, rotating it and narrowing it on the way.
     */
    private void flingToRightCenter() {
        PickerMoveLocation lastMoveLocation = mPickerMoveLocation;
        mCurPickerLocation = PickerLocation.RIGHT_CENTER;
        mPickerMoveLocation = PickerMoveLocation.RIGHT_CENTER;
        // The picker ends rotated by -90 degrees, so half its height, not its width, sets how far
        // its center sits from the right edge. The shadow's bottom padding pushes it outward by
        // that much.
        float endX = DisplayUtil.getContextWidth(getContext()) - getRealHeight() / 2.0F + mShadowLayout.getPaddingBottom();
        // When a task or navigation bar is present its height is added before halving. With a
        // height of 2000 and a bar of 100, endY is 1050.
        float endY = DisplayUtil.hasTaskOrNavigationBar(getContext()) ? (
                DisplayUtil.getContextHeight(getContext()) + DisplayUtil.getTaskOrNavigationBarHeight(getContext())
        ) : DisplayUtil.getContextHeight(getContext());
        endY = endY / 2.0F;
        int[] location = new int[2];
        mTargetCenterView.getLocationInWindow(location);
        // The start values are the distance from the target view's current window position to the
        // end point, so the translation covers that offset.
        float startX = endX - (float)location[0];
        float startY = endY - (float)location[1];
        // Rebound updates move the root layout only while this flag is set. Once it is cleared,
        // any running scroller is aborted instead.
        mNeedUpdateRebound = true;

        mReboundCallback = new OnReboundCallback() {
            @Override
            public void onFlingEnd() {
                // This finalizes only when neither the narrow nor the rotation animator is still
                // running. It then pins the rotations to -90 and 0 directly, so the end state does
                // not depend on which animator finished last.
                if (!callIsAnimatorRunning(VivoToolPicker.this, getNarrowAnimator(VivoToolPicker.this)) && !callIsAnimatorRunning(VivoToolPicker.this, getRotationAnimator(VivoToolPicker.this))) {
                    setNeedUpdateRebound(VivoToolPicker.this, false);
                    getRootLayout(VivoToolPicker.this).setRotation(-90.0F);
                    getTargetImgLayout(VivoToolPicker.this).setRotation(0.0F);
                    updatePickerState(VivoToolPicker.this, false, true, 0, 417, 0);
                    updatePickerLocation(VivoToolPicker.this, PickerLocation.RIGHT_CENTER);
                }
            }

            @Override
            public void onReboundEnd() {
            }

            @Override
            public void onReboundXUpdate(float x) {
                if (!getNeedUpdateRebound(VivoToolPicker.this)) {
                    if (getScrollerX(VivoToolPicker.this) != null && !getScrollerX(VivoToolPicker.this).isFinished()) {
                        getScrollerX(VivoToolPicker.this).abortAnimation();
                    }

                    if (getScrollerY(VivoToolPicker.this) != null && !getScrollerY(VivoToolPicker.this).isFinished()) {
                        getScrollerY(VivoToolPicker.this).abortAnimation();
                    }

                } else {
                    getRootLayout(VivoToolPicker.this).setTranslationX(getRootLayout(VivoToolPicker.this).getTranslationX() + x);
                }
            }

            @Override
            public void onReboundYUpdate(float y) {
                if (!getNeedUpdateRebound(VivoToolPicker.this)) {
                    if (getScrollerX(VivoToolPicker.this) != null && !getScrollerX(VivoToolPicker.this).isFinished()) {
                        getScrollerX(VivoToolPicker.this).abortAnimation();
                    }

                    if (getScrollerY(VivoToolPicker.this) != null && !getScrollerY(VivoToolPicker.this).isFinished()) {
                        getScrollerY(VivoToolPicker.this).abortAnimation();
                    }

                } else {
                    getRootLayout(VivoToolPicker.this).setTranslationY(getRootLayout(VivoToolPicker.this).getTranslationY() + y);
                }
            }
        };

        startTranslationWithRebound(startX, startY, endX, endY, lastMoveLocation, mPickerMoveLocation, false);
        
        // These are exact float comparisons, so only a rotation of exactly 0 or 90 starts a
        // rotation here. They are captured before any animator runs, so the narrow-end callback
        // sees the starting rotation.
        boolean isRotationZero = mRootLayout.getRotation() == 0.0F;
        boolean isRotationNinety = mRootLayout.getRotation() == 90.0F;

        if (isRotationZero) {
            mRotationEndCallback = () -> {
                VivoToolPicker.this.onRightCenterRotationFromZeroEnd();
            };
            startRotationAnimator(-90.0F, false);
        } else if (isRotationNinety) {
            // The running rotation is released before a new one starts. mRotationEndDegree is set
            // to Float.MAX_VALUE before the new animator starts.
            releaseValueAnimator(mRotationAnimator);
            mRotationEndDegree = Float.MAX_VALUE;
            mRotationEndCallback = () -> {
                VivoToolPicker.this.onRightCenterRotationFromNinetyEnd();
            };
            startRotationAnimator(-180.0F, false);
        }

        mNarrowEndCallback = () -> {
            VivoToolPicker.this.onRightCenterNarrowEnd(isRotationZero, isRotationNinety);
        };

        mIsCanUpdateDistanceInNarrow = false;
        startNarrowAnimator();
    }

    /**
     * Narrows the picker, resets a crossed rotation of {@link #mRootLayout} and its target image,
     * rotates back to 0 degrees and adsorbs to the right top.
     */
    private void flingToRightTop() {
        // This is cleared so that a narrow-end callback left from an earlier fling does not run
        // when this narrow ends.
        mNarrowEndCallback = null;

        mIsCanUpdateDistanceInNarrow = false;
        startNarrowAnimator();
        startZoomInAnimator();
        mRotationEndCallback = () -> {
            VivoToolPicker.this.onRightTopRotationEnd();
        };

        // A crossed rotation, with root and target image turned in opposite directions, is reset
        // to 0 at once instead of being animated back.
        boolean rootRightTargetLeft = mRootLayout.getRotation() == 90.0F && mTargetImgLayout.getRotation() == -90.0F;
        boolean rootLeftTargetRight = mRootLayout.getRotation() == -90.0F && mTargetImgLayout.getRotation() == 90.0F;
        if (rootRightTargetLeft || rootLeftTargetRight) {
            releaseValueAnimator(mRotationAnimator);
            mRootLayout.setRotation(0.0F);
            mTargetImgLayout.setRotation(0.0F);
            mRotationEndDegree = Float.MAX_VALUE;
        }

        // This negates the current rotation, truncated to an int. After a crossed reset it is 0.
        startRotationAnimator(-((int)mRootLayout.getRotation()), false);
        adsorbRightTop(true);
    }

    private void flingToTopCenter() {
        // The crossed rotation is reset only while narrowing or narrowed. An expanded picker keeps
        // its rotation.
        if (mPickerStatus == PickerStatus.NARROWING || mPickerStatus == PickerStatus.NARROWED) {
            boolean rootRightTargetLeft = mRootLayout.getRotation() == 90.0F && mTargetImgLayout.getRotation() == -90.0F;
            boolean rootLeftTargetRight = mRootLayout.getRotation() == -90.0F && mTargetImgLayout.getRotation() == 90.0F;
            if (rootRightTargetLeft || rootLeftTargetRight) {
                releaseValueAnimator(mRotationAnimator);
                mRootLayout.setRotation(0.0F);
                mTargetImgLayout.setRotation(0.0F);
                mRotationEndDegree = Float.MAX_VALUE;
            }
        }

        adsorbCenterTop(true);
    }

    static DoodleView getDoodleView(VivoToolPicker picker) {
        return picker.mDoodleView;
    }

    static void setIsWaitingToInit(VivoToolPicker picker, boolean z) {
        picker.mIsWaitingToInit = z;
    }

    /***
     * getColorLayoutWidth
     * @return mColorLayout.getWidth() + mColorLayout MarginStart + mColorLayout marginEnd
     **/
    private float getColorLayoutWidth() {
        // The cast requires mColorLayout to sit in a LinearLayout. Any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mColorLayout.getLayoutParams();
        // Example: margins of 8 and 8 around a width of 100 give 116.
        return (float) ((layoutParams.getMarginStart() + this.mColorLayout.getWidth()) + layoutParams.getMarginEnd());
    }

    private List<String> getEnableTool() {
        ArrayList<String> arrayList = new ArrayList<>();
        if (this.mEnablePenTypes.contains(1)) {
            arrayList.add("13");
        }
        if (this.mEnablePenTypes.contains(4)) {
            arrayList.add("3");
        }
        if (this.mEnablePenTypes.contains(2)) {
            arrayList.add("4");
        }
        if (this.mEnablePenTypes.contains(3)) {
            arrayList.add("6");
        }
        if (this.mEnablePenTypes.contains(5)) {
            arrayList.add("7");
        }
        // Eraser types 6 and 7 share one entry, so the list never holds "8" twice.
        if (this.mEnablePenTypes.contains(6) || this.mEnablePenTypes.contains(7)) {
            arrayList.add("8");
        }
        if (this.mEnablePenTypes.contains(8)) {
            arrayList.add("9");
        }
        return arrayList;
    }

    /**
     * Get the maxWidth of mini picker when the mini picker expand.
     * @return the full picker width minus the width of each pen that is not enabled
     */
    private float getMaxPickerWidth() {
        float fullPickerWidth = mIsNeedToHideUndoRedoLayout ?
                getResources().getDimension(R.dimen.vivo_tool_picker_width_without_undo_redo) :
                getResources().getDimension(R.dimen.vivo_tool_picker_width);
        float defaultPenWidth = getResources().getDimension(R.dimen.vivo_tool_picker_pen_width);
        float outSplitModePenWidth = mIsSplitScreenMode ? getResources().getDimension(R.dimen.vivo_tool_picker_pen_width_split_screen) : defaultPenWidth;
        if (!mEnablePenTypes.contains(Integer.valueOf(1))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(2))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(4))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(5))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(3))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        if (!mEnablePenTypes.contains(Integer.valueOf(8))) {
            fullPickerWidth -= outSplitModePenWidth;
        }
        // Types 6 and 7 share one eraser slot, so that slot is subtracted only when both are
        // disabled. With all eight types disabled, seven pen widths are removed.
        if (!mEnablePenTypes.contains(Integer.valueOf(7)) && !mEnablePenTypes.contains(Integer.valueOf(6))) {
            return fullPickerWidth -= outSplitModePenWidth;
        }
        return fullPickerWidth;
    }

    private int getMiniPickerSystemRaiseCompensation() {
        if (!SystemPropertiesUtils.isRomVersionOver16()) {
            return 0;
        }
        if (!DeviceUtil.isFoldDevice) {
            return 0;
        }
        // This is nonzero only on a fold device on the inner display, with a task or navigation
        // bar, and when isRomVersionOver16 is true.
        if (ReflectUtil.sIsInnerDisplayForFold && DisplayUtil.hasTaskOrNavigationBar(getContext())) {
            return mCachedSystemRaiseAmount;
        }
        return 0;
    }

    private float getPenLayoutWidth() {
        // When both 6 and 7 are enabled they count as one pen. With types {1, 2, 6, 7} this is 3
        // pen widths.
        float width = getResources().getDimension(R.dimen.vivo_tool_picker_pen_width) * ((!mEnablePenTypes.contains(Integer.valueOf(7)) || !mEnablePenTypes.contains(Integer.valueOf(6))) ? mEnablePenTypes.size() : mEnablePenTypes.size() - 1);
        return width;
    }

    private int getRealHeight() {
        int contentHeight = (int) getResources().getDimension(R.dimen.vivo_tool_picker_height);
        // In split screen mode the split-screen height is used. contentHeight applies only
        // otherwise.
        return mIsSplitScreenMode ? ((int)getResources().getDimension(R.dimen.vivo_tool_picker_height_split_screen)) : contentHeight;
    }

    /**
     * Width used when the picker is shown. When the picker content is at least as wide as the
     * context, the picker is limited to the context width plus the shadow paddings, minus the
     * raise margins on both sides when a raise is needed.
     *
     * @return the limited width, or the max picker width when it fits
     */
    private int getRealWidth() {
        // Shadow paddings are excluded only for the fit test. The width returned when the picker
        // fits still includes them.
        float maxPickerWidth = getMaxPickerWidth() -
                mShadowLayout.getPaddingStart() - mShadowLayout.getPaddingEnd();
        int contextWidth = DisplayUtil.getContextWidth(getContext());
        int systemSupportWidth = (int) getMaxPickerWidth();
        boolean onExtremelyNarrowStatus = maxPickerWidth >= ((float) contextWidth);

        if (onExtremelyNarrowStatus) {
            // Example: a context width of 1000, paddings of 20 each and a raise margin of 30 give
            // 1000 + 40 - 60 = 980.
            if (DisplayUtil.isNeedRaise(this.mContext)) {
                return ((contextWidth + mShadowLayout.getPaddingStart()) + mShadowLayout.getPaddingEnd()) - ((int) this.mContext.getResources().getDimension(R.dimen.vivo_tool_picker_margin_for_raise)) * 2;
            }
            return (contextWidth + mShadowLayout.getPaddingStart()) + mShadowLayout.getPaddingEnd();
        }
        return systemSupportWidth;
    }

    private float getSplitPenLayoutWidth() {
        float width = getResources().getDimension(R.dimen.vivo_tool_picker_pen_width_split_screen) * ((!mEnablePenTypes.contains(Integer.valueOf(7)) || !mEnablePenTypes.contains(Integer.valueOf(6))) ? mEnablePenTypes.size() : mEnablePenTypes.size() - 1);
        return width;
    }

    private int getTargetPenType(View view) {
        if (view == mBallPointPenLayout) {
            return 1;
        }
        if (view == mFountainLayout) {
            return 2;
        }
        if (view == mPencilLayout) {
            return 4;
        }
        if (view == mWaterLayout) {
            return 5;
        }
        if (view == mMarkPenLayout) {
            return 3;
        }
        if (view == mLassoLayout) {
            return 8;
        }
        if (view == mEraseLayout) {
            // The eraser maps to 6 when point erase is on, otherwise to 7. A view that is not a
            // pen layout gives -1.
            return this.mIsPointErase ? 6 : 7;
        }
        return -1;
    }

    private ViewGroup getTargetPenView(int i) {
        // This is the inverse of getTargetPenType. Both 6 and 7 map to the eraser layout, and any
        // other type gives null.
        return i == 1 ? this.mBallPointPenLayout : i == 2 ? this.mFountainLayout : i == 4 ? this.mPencilLayout : i == 5 ? this.mWaterLayout : i == 3 ? this.mMarkPenLayout : i == 8 ? this.mLassoLayout : (i != 6 && i != 7) ? null : this.mEraseLayout;
    }

    private BrushFavoritesSideView.VivoToolPickerStatus getVivoToolPickerStatus() {
        if (this.mVivoToolPickerStatus == null) {
            // Created once. The lambda reads the move location each time it is called, so it
            // always reports the current value.
            this.mVivoToolPickerStatus = () -> {
                return getCurrentPickerMoveLocation();
            };
        }
        return this.mVivoToolPickerStatus;
    }

    static int getDoubleClickCustomTooType(VivoToolPicker picker) {
        return picker.mDoubleClickCustomTooType;
    }

    static void setLightPinchCustomTooType(VivoToolPicker picker, int i) {
        picker.mLightPinchCustomTooType = i;
    }

    private void hideByEasyPicker() {
        LogUtil.d(TAG,"hideByEasyPicker");
        this.mIsHideByExternal = false;
        this.mIsPickerWaitingToShow = false;
        DoodleView myDoodleView = this.mDoodleView;
        if (myDoodleView != null) {
            myDoodleView.dismissLassoPopupWindow();
        }
        setMiniPickLocationDefault();
        // Removing first leaves at most one pending message 6, even when this is called
        // repeatedly.
        this.mMainHandler.removeMessages(6);
        this.mMainHandler.sendEmptyMessage(6);
    }

    private void hideColorLayout(boolean z) {
        if (z) {
            this.mColorLayout.setVisibility(View.GONE);
            // mCurrentPen must be non-null here. The circle color is synced only for doodle pens,
            // so other pens keep the previous color.
            if (this.mCurrentPen.isDoodlePen()) {
                setCircleColor(this.mCurrentPen.getPenColor(), false);
            }
            this.mMoreExtColorView.setVisibility(View.VISIBLE);
            return;
        }
        this.mColorLayout.setVisibility(View.VISIBLE);
        this.mMoreExtColorView.setVisibility(View.GONE);
    }

    private void hideSideView() {
        // This returns early when the favorites side view is not to be shown for the current list
        // size. It animates out only a visible side view.
        if (!PenDataManager.isShowFavoriteSideViewConsiderListSize(this.mContext)) {
            return;
        }
        BrushFavoritesSideView mySideView = this.mBrushFavoritesSideView;
        if (mySideView != null && mySideView.getVisibility() == View.VISIBLE) {
            this.mBrushFavoritesSideView.appearAnimator(false);
        }
    }

    static int getDoubleClickStylusBodySwitch(VivoToolPicker picker) {
        return picker.mDoubleClickStylusBodySwitch;
    }

    static void setLightPinchStylusBodySwitch(VivoToolPicker picker, int i) {
        picker.mLightPinchStylusBodySwitch = i;
    }

    private void initBrushFavoritesSideViewIfNeed() {
        // The side view is built only once. Later calls keep the existing instance and its
        // callbacks.
        if (this.mBrushFavoritesSideView != null) {
            return;
        }
        this.mBrushFavoritesSideView = new BrushFavoritesSideView(this.mContext);
        this.mBrushFavoritesSideView.setVivoToolPickerStatus(getVivoToolPickerStatus());
        this.mBrushFavoritesSideView.setOperateCallback((pen) -> {
            this.onFavoritePenOperated(pen);
        });
    }
}
