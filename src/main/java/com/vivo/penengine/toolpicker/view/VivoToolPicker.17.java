package com.vivo.penengine.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.ConvertUtil;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

public class VivoToolPicker
        extends FrameLayout
        implements View.OnClickListener, DrawStatusListener, VivoStylusGestureManager.OnGestureCallback,
        PenDataManager.PenDataChangedListener {

    /**
     * The hash code in the tag tells apart log lines from several pickers alive at once.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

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

    private boolean mIsPickerWaitingToShow;
    private boolean mIsViewVisible;
    private boolean mIsHideByExternal;

    private boolean mIsAutoMiniSwitchOn;
    private boolean mIsUserMovePickerWithAutoMiniSwitchOn;

    private boolean mPenChangeFromInternal;

    private PickerLocation mCurPickerLocation;

    private MiniPickerLocation mCurMiniPickerLocation;

    private View mLeftPenMaskView;
    private View mRightPenMaskView;

    private PickerStatus mPickerStatus;

    private ContentLayout mContentLayout;

    private InterceptScrollView mPenScrollView;

    private ViewGroup mCurrentPenView;

    private Pen mCurrentPen;

    private CustomFrameLayout mBallPointPenLayout;
    private CustomFrameLayout mFountainLayout;
    private CustomFrameLayout mWaterLayout;
    private CustomFrameLayout mMarkPenLayout;
    private CustomFrameLayout mPencilLayout;
    private CustomFrameLayout mEraseLayout;
    private FrameLayout mLassoLayout;

    private ImageView mBallPointPenImageViewShadow;
    private ImageView mFountainPenImageViewShadow;
    private ImageView mWatercolorPenImageViewShadow;
    private ImageView mMarkPenImageViewShadow;
    private ImageView mPencilImageViewShadow;
    private ImageView mEraseImageViewShadow;
    private ImageView mLassoImageViewShadow;

    private BaseHoverLayout mTargetImgLayout;
    private ShadowLayout mShadowLayout;
    private ImageView mTargetImageViewShadow;
    private ImageView mTargetImageView;
    private ImageView mTargetImageViewColor;

    private boolean mIsNightMode;

    private BrushFavoritesSideView mBrushFavoritesSideView;

    private WindowUtil.ActivityWindowState mCurWindowState;

    private DoodleView mDoodleView;

    private boolean mHasInited;

    private VTipsPopupWindow mLassoTipPopupWindow;
    private View mLassoTipAnchorView;

    /**
     * Field initializers run after the FrameLayout constructor, so getContext() already returns
     * the context here.
     */
    private final int LASSO_TIP_LEFT_X_OFFSET = (int) getContext().getResources().getDimension(R.dimen.lasso_tip_left_x_offset);
    private final int LASSO_TIP_LEFT_Y_OFFSET;
    private final int LASSO_TIP_TOP_Y_OFFSET;
    private final int LASSO_TIP_RIGHT_Y_OFFSET;
    private final int LASSO_TIP_RIGHT_X_OFFSET;
    private final int LASSO_TIP_Y_OFFSET;
    private final int LASSO_TIP_X_OFFSET;

    private final MainHandler mMainHandler;

    private final Context mContext;

    private void setMiniPickLocationDefault() {
        // Only moves the mini picker when it is not on the same side as the picker. For example,
        // BOTTOM_CENTER gives RIGHT_BOTTOM. A NONE picker location leaves the mini location
        // unchanged.
        if (!ConvertUtil.isPickerAtSameSide(mCurPickerLocation, mCurMiniPickerLocation)) {
            if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                mCurMiniPickerLocation = MiniPickerLocation.RIGHT_BOTTOM;
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                mCurMiniPickerLocation = MiniPickerLocation.RIGHT_TOP;
            } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                mCurMiniPickerLocation = MiniPickerLocation.LEFT_BOTTOM;
            }
        }
    }

    /**
     * Stores the alpha for the current pen type, then reapplies the pen. mCurrentPen must be
     * non-null, since its type is read before any check.
     */
    private void setPenAlpha(int alpha) {
        int penType = mCurrentPen.getPenType();
        // pen types 8, 6 and 7 take no alpha
        if (penType == 8 || penType == 6 || penType == 7) {
            return;
        }
        PenDataManager.setPenAlpha(mContext, penType, alpha);
        setPenInternal(mCurrentPen);
        VCodeUtils.setRecordState(false);
    }

    private void setPenColor(int color, String colorMode, String colorLocation) {
        int penType = mCurrentPen.getPenType();
        // pen types 8, 6 and 7 take no color
        if (penType == 8 || penType == 6
                || penType == 7) {
            return;
        }
        PenDataManager.setPenColor(mContext, penType, color);
        PenDataManager.setPenColorMode(mContext, penType, colorMode);
        PenDataManager.setPenColorLocation(mContext, penType, colorLocation);
        setPenInternal(mCurrentPen);
        VCodeUtils.setRecordState(false);
    }

    private void setPenInternal(Pen pen) {
        if (pen == null) {
            return;
        }
        // Child 1 of the current pen view gets the same color and alpha filter as the target color
        // image. The icons are tinted before the doodle view check, so they update even with no
        // doodle view attached.
        if (mCurrentPenView.getChildCount() > 0) {
            setColorFilter((ImageView) mCurrentPenView.getChildAt(1), pen.getPenColor(), pen.getPenAlpha(),
                    pen.getMaxAlpha());
            setColorFilter(mTargetImageViewColor, pen.getPenColor(), pen.getPenAlpha(), pen.getMaxAlpha());
        }

        setSelectedPenIfSideBrushFavoritesExist();

        if (mDoodleView == null) {
            return;
        }
        // mPenChangeFromInternal is only written when a doodle view exists. Without one, the
        // previous value stays.
        mPenChangeFromInternal = mDoodleView.setPenInternal(pen);
        LogUtil.d(TAG, "setPenInternal: pen=" + pen.getPenType()
                + ", change from internal=" + mPenChangeFromInternal);
    }

    /**
     * Only type 8 is skipped here, so types 6 and 7 still take size levels, unlike color and
     * alpha.
     */
    private void setPenSizeLevel(Pen.SizeLevel sizeLevel) {
        int penType = mCurrentPen.getPenType();
        if (penType == 8) {
            return;
        }
        PenDataManager.setPenSizeLevel(mContext, penType, sizeLevel);
        setPenInternal(mCurrentPen);
        VCodeUtils.setRecordState(false);
    }

    /**
     * Side view selection follows the current pen only when PenDataManager reports the favorites
     * side view as shown. A side view that was never created is skipped.
     */
    private void setSelectedPenIfSideBrushFavoritesExist() {
        if (!PenDataManager.isShowFavoriteSideViewConsiderListSize(mContext)) {
            return;
        }
        if (mBrushFavoritesSideView != null) {
            mBrushFavoritesSideView.setSelectedPen(mCurrentPen);
        }
    }

    /**
     * Every shadow is hidden first, so at most one is visible afterwards. In night mode none are
     * shown.
     */
    private void setTargetImageShadow() {
        mBallPointPenImageViewShadow.setVisibility(INVISIBLE);
        mFountainPenImageViewShadow.setVisibility(INVISIBLE);
        mPencilImageViewShadow.setVisibility(INVISIBLE);
        mWatercolorPenImageViewShadow.setVisibility(INVISIBLE);
        mMarkPenImageViewShadow.setVisibility(INVISIBLE);
        mLassoImageViewShadow.setVisibility(INVISIBLE);
        mEraseImageViewShadow.setVisibility(INVISIBLE);

        if (mIsNightMode) {
            return;
        }
        if (mCurrentPenView == mBallPointPenLayout) {
            mBallPointPenImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mFountainLayout) {
            mFountainPenImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mPencilLayout) {
            mPencilImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mWaterLayout) {
            mWatercolorPenImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mMarkPenLayout) {
            mMarkPenImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mLassoLayout) {
            mLassoImageViewShadow.setVisibility(VISIBLE);
        } else if (mCurrentPenView == mEraseLayout) {
            mEraseImageViewShadow.setVisibility(VISIBLE);
        }
    }

    private void setTargetImageViewResource() {
        mTargetImageViewShadow.setVisibility(mIsNightMode ? INVISIBLE : VISIBLE);
        if (mCurrentPenView == mBallPointPenLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_ball_point_pen_night : R.drawable.ic_ball_point_pen);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_ball_point_pen_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_ball_point_pen_color);
            mTargetImageViewColor.setColorFilter(mCurrentPen.getPenColor());
        } else if (mCurrentPenView == mFountainLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_fountain_pen_night : R.drawable.ic_fountain_pen);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_fountain_pen_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_fountain_pen_color);
        } else if (mCurrentPenView == mPencilLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_pencil_night : R.drawable.ic_pencil);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_pencil_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_pencil_color);
        } else if (mCurrentPenView == mWaterLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_watercolor_pen_night : R.drawable.ic_watercolor_pen);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_watercolor_pen_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_watercolor_pen_color);
        } else if (mCurrentPenView == mMarkPenLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_mark_pen_night : R.drawable.ic_mark_pen);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_mark_pen_shadow);
            mTargetImageViewColor.setVisibility(VISIBLE);
            mTargetImageViewColor.setImageResource(R.drawable.ic_mark_pen_color);
        } else if (mCurrentPenView == mLassoLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_lasso_night : R.drawable.ic_lasso);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_lasso_shadow);
            mTargetImageViewColor.setVisibility(INVISIBLE);
        } else if (mCurrentPenView == mEraseLayout) {
            mTargetImageView.setImageResource(mIsNightMode ? R.drawable.ic_erase_night : R.drawable.ic_erase);
            mTargetImageViewShadow.setImageResource(R.drawable.ic_erase_shadow);
            mTargetImageViewColor.setVisibility(INVISIBLE);
        }
        // This runs for every pen, including lasso and eraser, whose color layer was just hidden.
        setColorFilter(mTargetImageViewColor, mCurrentPen);
        updateTargetLayoutAccessibility();
    }

    private void setTargetViewClipBounds() {
        // The provider reads the margin and translation each time the outline is queried. A later
        // change to them shows only after the outline is invalidated. Example: a content height of
        // 60 px, topMargin 10 and translationY 5 clip at 45 px.
        mTargetImgLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) isPointErase(VivoToolPicker.this).getLayoutParams();
                float height = getResources().getDimension(R.dimen.vivo_tool_picker_content_height) - lp.topMargin
                        - isPointErase(VivoToolPicker.this).getTranslationY();
                outline.setRect(0, 0, view.getWidth(), (int) height);
            }
        });
        mTargetImgLayout.setClipToOutline(true);
    }

    private void setUserMovePicker(boolean isUserMove) {
        // The flag can be true only while the auto mini switch is on. With the switch off it is
        // always cleared.
        mIsUserMovePickerWithAutoMiniSwitchOn = mIsAutoMiniSwitchOn && isUserMove;
    }

    /**
     * Dragging decides the corner mode. A draggable picker uses TOP at TOP_CENTER and BOTTOM
     * elsewhere. Otherwise it uses NONE when DisplayUtil asks for a raise, else BOTTOM. The width
     * wraps content, with the placeholder width as both margins, and the masks are hidden.
     */
    private void setupFullMode(Context context, FrameLayout.LayoutParams lp, float mPlaceHolderWidth) {
        boolean canDrag = canDragPicker();
        mContentLayout.setIntercept(canDrag);
        mPenScrollView.setCanScroll(false);
        hideColorLayout(false);
        switchToSplitScreenMode(false,
                canDrag
                        ? (mCurPickerLocation == PickerLocation.TOP_CENTER ? ShadowLayout.RadiusMode.TOP : ShadowLayout.RadiusMode.BOTTOM)
                        : (DisplayUtil.isNeedRaise(context) ? ShadowLayout.RadiusMode.NONE : ShadowLayout.RadiusMode.BOTTOM));

        lp.width = LayoutParams.WRAP_CONTENT;
        lp.setMarginStart((int)(mPlaceHolderWidth));
        lp.setMarginEnd((int)(mPlaceHolderWidth));
        mPenScrollView.setLayoutParams(lp);
        mLeftPenMaskView.setVisibility(GONE);
        mRightPenMaskView.setVisibility(GONE);
    }

    private void setupScrollMode(Context context, FrameLayout.LayoutParams lp, float mScreenWidth,
                           float mPlaceHolderWidth, float mSplitFixWidth, float lassoAndSplit,
                           float mPenScrollViewMarginEdge, float mPenLayoutMassagePointToEdge) {
        mContentLayout.setIntercept(false);
        mPenScrollView.setCanScroll(true);
        hideColorLayout(true);
        switchToSplitScreenMode(true, (DisplayUtil.isNeedRaise(context) ? ShadowLayout.RadiusMode.NONE : ShadowLayout.RadiusMode.BOTTOM));

        // Example: screen 1080, placeholder 120, lassoAndSplit 200, massage point 20 and blur 10
        // give a width of 730.
        lp.width = (int) (mScreenWidth - mPlaceHolderWidth - lassoAndSplit - mPenLayoutMassagePointToEdge - mShadowLayout.getBlurRadius());
        lp.setMarginStart(Math.round(mPenScrollViewMarginEdge));
        lp.setMarginEnd(Math.round(mPenScrollViewMarginEdge));
        mPenScrollView.setLayoutParams(lp);

        FrameLayout.LayoutParams shadowLayoutLp = (FrameLayout.LayoutParams) mShadowLayout.getLayoutParams();
        shadowLayoutLp.width = LayoutParams.MATCH_PARENT;
        mShadowLayout.setLayoutParams(shadowLayoutLp);

        ViewGroup.MarginLayoutParams leftMaskLp = (ViewGroup.MarginLayoutParams) mLeftPenMaskView.getLayoutParams();
        // Each mask sits 1 px nearer the edge than the scroll view. For example, an edge margin of
        // 24 puts the mask at 23.
        leftMaskLp.setMarginStart(Math.round(mPenScrollViewMarginEdge)-1);
        mLeftPenMaskView.setLayoutParams(leftMaskLp);

        ViewGroup.MarginLayoutParams rightMaskLp = (ViewGroup.MarginLayoutParams) mRightPenMaskView.getLayoutParams();
        rightMaskLp.setMarginEnd(Math.round(mPenScrollViewMarginEdge)-1);
        mRightPenMaskView.setLayoutParams(rightMaskLp);

        mLeftPenMaskView.setVisibility(VISIBLE);
        mRightPenMaskView.setVisibility(VISIBLE);
    }

    private void setupSplitMode(Context context, FrameLayout.LayoutParams lp, float mScreenWidth,
                          float mPlaceHolderWidth, float mSplitFixWidth, float lassoAndSplit,
                          float mPenScrollViewMarginEdge, float mPenLayoutMassagePointToEdge, boolean needResize) {
        mContentLayout.setIntercept(false);
        mPenScrollView.setCanScroll(false);
        hideColorLayout(needResize);
        switchToSplitScreenMode(true, (DisplayUtil.isNeedRaise(context) ? ShadowLayout.RadiusMode.NONE : ShadowLayout.RadiusMode.BOTTOM));

        // Half of the space left beyond the fixed width is added to each margin, which centers the
        // pens. Example: (1080 - 120 - 200 - 20 - 10 - 600) / 2 = 65, so each margin is edge + 65.
        // If the fixed width does not fit, centerDis turns negative and shrinks the margins.
        float centerDis = (mScreenWidth - mPlaceHolderWidth - lassoAndSplit - mPenLayoutMassagePointToEdge
                - mShadowLayout.getBlurRadius() - mSplitFixWidth) / 2;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 600.6 becomes 601.
        lp.width = (int) (mSplitFixWidth + 0.5f);
        lp.setMarginStart((int)(mPenScrollViewMarginEdge + centerDis));
        lp.setMarginEnd((int)(mPenScrollViewMarginEdge + centerDis));
        mPenScrollView.setLayoutParams(lp);

        // Without needResize the shadow layout keeps its previous width, which may still be
        // MATCH_PARENT from scroll mode.
        if (needResize) {
            FrameLayout.LayoutParams shadowLayoutLp = (FrameLayout.LayoutParams) mShadowLayout.getLayoutParams();
            shadowLayoutLp.width = LayoutParams.WRAP_CONTENT;
            mShadowLayout.setLayoutParams(shadowLayoutLp);
        }
        mLeftPenMaskView.setVisibility(GONE);
        mRightPenMaskView.setVisibility(GONE);
    }

    /**
     * Showing is skipped while the picker view is not visible. Hiding only animates a side view
     * that exists and is visible.
     */
    private void showBrushFavoritesSideView(boolean show) {
        if (show) {
            if (!mIsViewVisible) {
                return;
            }
            initBrushFavoritesSideViewIfNeed();
            mBrushFavoritesSideView.showView(mCurrentPen);

            mBrushFavoritesSideView.updateSideView(mCurWindowState, false);
            mBrushFavoritesSideView.appearAnimator(true);
        } else {
            if (mBrushFavoritesSideView == null || mBrushFavoritesSideView.getVisibility() != VISIBLE) {
                return;
            }
            mBrushFavoritesSideView.appearAnimator(false);
        }
    }

    /**
     * An external hide takes precedence over this call. The NARROWED status is saved before the
     * init check, so it persists even when the show is deferred.
     */
    private void showByEasyPicker() {
        if (mIsHideByExternal) {
            LogUtil.d(TAG, "showByEasyPicker: external has invoke hide, so return");
            return;
        }
        SPUtils.saveInt(getContext(), "picker_status", PickerStatus.NARROWED.ordinal());
        mPickerStatus = PickerStatus.NARROWED;
        LogUtil.d(TAG, "showByEasyPicker: has inited=" + mHasInited);
        if (!mHasInited) {
            // Before init the show is only flagged, and message 5 is not sent.
            mIsPickerWaitingToShow = true;
            return;
        }
        // Removing pending copies first leaves at most one message 5 in the queue.
        mMainHandler.removeMessages(5);
        mMainHandler.sendEmptyMessage(5);
    }

    /**
     * Needs both the popup and its anchor; if either is null nothing is shown. Night mode is
     * applied before positioning. Each picker location picks its own animation gravity and
     * offsets. Top reuses the shared X offset with its own Y offset. NONE falls back to the same
     * placement as BOTTOM_CENTER.
     */
    @SuppressLint("RtlHardcoded")
    private void showLassoTipPopupLocation() {
        if (mLassoTipPopupWindow == null || mLassoTipAnchorView == null) {
            return;
        }

        updateLassoTipViewNightMode();
        if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.BOTTOM);
            mLassoTipPopupWindow.I(Gravity.BOTTOM);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_X_OFFSET,
                    LASSO_TIP_Y_OFFSET);
        } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.RIGHT);
            mLassoTipPopupWindow.I(Gravity.END);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_RIGHT_X_OFFSET,
                    LASSO_TIP_RIGHT_Y_OFFSET);
        } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.LEFT);
            mLassoTipPopupWindow.I(Gravity.START);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_LEFT_X_OFFSET,
                    LASSO_TIP_LEFT_Y_OFFSET);
        } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.TOP);
            mLassoTipPopupWindow.I(Gravity.TOP);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_X_OFFSET,
                    LASSO_TIP_TOP_Y_OFFSET);
        } else {
            WindowUtil.setWindowAnimation(mLassoTipPopupWindow, Gravity.BOTTOM);
            mLassoTipPopupWindow.I(Gravity.BOTTOM);
            mLassoTipPopupWindow.a0(mLassoTipAnchorView,
                    LASSO_TIP_X_OFFSET,
                    LASSO_TIP_Y_OFFSET);
        }
    }
}
