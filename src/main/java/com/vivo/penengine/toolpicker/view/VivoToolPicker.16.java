package com.vivo.penengine.toolpicker.view;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BrushFavoritesPopupWindow;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.easypicker.EasyPicker;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener{
    /**
     * The hash code is part of the tag so log lines from several pickers can be told apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();
    private boolean mIsNightMode;

    private ContentLayout mContentLayout;

    private ShadowLayout mShadowLayout;

    private ImageView mTargetImageViewColor;

    private LinearLayout mSettingLayout;

    private View mTargetCenterView;

    private ImageView mTargetImageViewShadow;

    private FrameLayout mUndoRedoLayout;

    private InterceptScrollView mPenScrollView;

    private RelativeLayout mColorLayout;

    private FrameLayout mFavoriteLayout;

    private FrameLayout mLassoLayout;

    private CircleColorView mGreenColorView;

    private ImageView mLassoImageView;

    private SymbolImageView mSettingView;

    private ImageView mWatercolorPenImageView;

    private CircleColorView mBlackColorView;

    private ImageView mEraseImageViewShadow;

    private CircleColorView mRedColorView;

    private ImageView mPencilImageViewShadow;

    private ImageView mFountainPenImageViewShadow;

    private View mLeftPenMaskView;

    private InterceptFrameLayout mRootLayout;

    private CustomFrameLayout mPencilLayout;

    private FrameLayout mTargetLayout;

    private ImageView mMarkPenImageViewColor;

    private BaseHoverLayout mTargetImgLayout;

    private ImageView mWatercolorPenImageViewColor;

    private View mTipView;

    private CustomFrameLayout mBallPointPenLayout;

    private CustomFrameLayout mFountainLayout;

    private ImageView mBallPointPenImageViewColor;

    private SymbolImageView mRedoImageView;

    private CircleColorView mMoreColorView;

    private ImageView mMarkPenImageViewShadow;

    private ImageView mFavoriteImageView;

    private ImageView mWatercolorPenImageViewShadow;

    private View mCenterView;

    private CustomFrameLayout mMarkPenLayout;

    private ImageView mPencilImageViewColor;

    private View mRightPenMaskView;

    private ImageView mBallPointPenImageViewShadow;

    private ImageView mFountainPenImageViewColor;

    private CircleColorView mMoreExtColorView;

    private CustomFrameLayout mWaterLayout;

    private ImageView mEraseImageView;

    private ImageView mPencilImageView;

    private CircleColorView mBlueColorView;

    private ImageView mFountainPenImageView;

    private BrushFavoritesSideView mBrushFavoritesSideView;

    private CircleColorView mOrangeColorView;

    private ImageView mTargetImageView;

    private SymbolImageView mUndoImageView;

    private ImageView mBallPointPenImageView;

    private ImageView mMarkPenImageView;

    private ImageView mLassoImageViewShadow;

    private CustomFrameLayout mEraseLayout;

    private EasyPicker mEasyPicker;

    private BrushFavoritesPopupWindow mBrushFavoritesPopupWindow;

    private EraseSelectPopupWindow mEraseSelectPopupWindow;

    private LassoSelectPopupWindow mLassoSelectPopupWindow;

    private VTipsPopupWindow mLassoTipPopupWindow;

    private ColorSelectPopupWindow mColorSelectPopupWindow;

    private SizeSelectPopupWindow mSizeSelectPopupWindow;

    private SettingSelectPopupWindow mSettingSelectPopupWindow;

    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerStatus mPickerStatus;
    private DoodleView mDoodleView;
    private ViewGroup mCurrentPenView;
    private ViewGroup mParentViewGroup;
    private boolean isAddToViewGroup;
    private boolean isAddToWindow;
    private boolean mIsPointErase;
    private boolean mIsBluetoothPenConnected;

    private final Context mContext;

    /**
     * Identifies which popup showSelectPopupView should display.
     */
    private enum PopupViewType {
        SIZE_SELECT, ERASE_SELECT, SETTING_SELECT, COLOR_SELECT, BRUSH_FAVORITES, LASSO_TIP, LASSO_SELECT
    }
    /**
     * Hit-tests the raw touch point against the view's on-screen bounds and, on a hit, applies the
     * pressed icon colours. Returns true only when the point lies inside. Any view other than
     * mFavoriteImageView must be a SymbolImageView, because the else branch casts it.
     */
    private boolean realUpdatePressState(MotionEvent event, ImageView pressViewImg, int clickTargetColor, int penViewDayColor, int penViewNightColor) {
        float x = event.getRawX();
        float y = event.getRawY();
        int[] location = new int[2];
        int left;
        int top;
        int right;
        int bottom;
        pressViewImg.getLocationOnScreen(location);

        // Screen bounds of the view, depending on the picker's rotation
        if (mRootLayout.getRotation() == 0) {
            left = location[0];
            top = location[1];
            right = left + pressViewImg.getWidth();
            bottom = top + pressViewImg.getHeight();
        } else if (mRootLayout.getRotation() == 90) {
            left = location[0] - pressViewImg.getHeight();
            top = location[1];
            right = location[0];
            bottom = top + pressViewImg.getWidth();
            if(pressViewImg.getRotation() != 0) {
                left = location[0];
                right = left + pressViewImg.getWidth();
            }
        } else {
            left = location[0];
            top = location[1] - pressViewImg.getWidth();
            right = left + pressViewImg.getHeight();
            bottom = location[1];
            if(pressViewImg.getRotation() != 0) {
                top = location[1];
                bottom = top + pressViewImg.getHeight();
            }
        }

        // The comparisons are strict, so a touch exactly on an edge counts as outside.
        if (x > left && x < right && y > top && y < bottom) {
            // The favorite icon is a plain ImageView, so it takes the no-symbol adapter with its
            // own circle background instead of the SymbolImageView path.
            if (pressViewImg == mFavoriteImageView) {
                int adapterNightIconColor = mIsNightMode ? penViewNightColor : penViewDayColor;
                int iconBackgroundId = mIsNightMode ? R.drawable.ic_circle_bg_shape_night : R.drawable.ic_circle_bg_shape;
                int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_icon_size);
                SymbolAdapterUtil.adapterToolPickerNoSymbolIconIfNeed(pressViewImg, mFavoriteLayout, adapterNightIconColor, iconBackgroundId, iconSize, 5);
            } else {
                int adapterNightIconColor = mIsNightMode ? penViewNightColor : penViewDayColor;
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(mContext, mIsNightMode, (SymbolImageView) pressViewImg, clickTargetColor, true, false, true, adapterNightIconColor);
            }
            return true;
        }
        return false;
    }

    /**
     * Releases every select popup and nulls its field so the released instance is not reused. A
     * popup that was showing is re-shown through post(), one message-loop pass after its release.
     * The lasso tip popup is not recreated; only its night-mode look is refreshed, and only while
     * it is showing.
     */
    private void recreatePopupWindowIfNeed() {
        if(mLassoTipPopupWindow != null && mLassoTipPopupWindow.isShowing()) {
            updateLassoTipViewNightMode();
        }

        if (mSizeSelectPopupWindow != null) {
            if (mSizeSelectPopupWindow.isShowing()) {
                mSizeSelectPopupWindow.release();
                mSizeSelectPopupWindow = null;
                post(() -> afterSizeSelectRecreated());
            } else {
                mSizeSelectPopupWindow.release();
                mSizeSelectPopupWindow = null;
            }
        }

        if (mEraseSelectPopupWindow != null) {
            if (mEraseSelectPopupWindow.isShowing()) {
                mEraseSelectPopupWindow.release();
                mEraseSelectPopupWindow = null;
                post(() -> afterEraseSelectRecreated());
            } else {
                mEraseSelectPopupWindow.release();
                mEraseSelectPopupWindow = null;
            }
        }

        if (mLassoSelectPopupWindow != null) {
            if (mLassoSelectPopupWindow.isShowing()) {
                mLassoSelectPopupWindow.release();
                mLassoSelectPopupWindow = null;
                post(() -> afterLassoSelectRecreated());
            } else {
                mLassoSelectPopupWindow.release();
                mLassoSelectPopupWindow = null;
            }
        }

        if (mColorSelectPopupWindow != null) {
            if (mColorSelectPopupWindow.isShowing()) {
                mColorSelectPopupWindow.release();
                mColorSelectPopupWindow = null;
                post(() -> afterColorSelectRecreated());
            } else {
                mColorSelectPopupWindow.release();
                mColorSelectPopupWindow = null;
            }
        }

        if (mSettingSelectPopupWindow != null) {
            if (mSettingSelectPopupWindow.isShowing()) {
                mSettingSelectPopupWindow.release();
                mSettingSelectPopupWindow = null;
                post(() -> afterSettingSelectRecreated());
            } else {
                mSettingSelectPopupWindow.release();
                mSettingSelectPopupWindow = null;
            }
        }

        if (mBrushFavoritesPopupWindow != null) {
            if (mBrushFavoritesPopupWindow.isShowing()) {
                mBrushFavoritesPopupWindow.release();
                mBrushFavoritesPopupWindow = null;
                post(() -> afterBrushFavoritesRecreated());
            } else {
                mBrushFavoritesPopupWindow.release();
                mBrushFavoritesPopupWindow = null;
            }
        }
    }

    /**
     * Unlike recreatePopupWindowIfNeed, this leaves the fields pointing at the released popups. It
     * also does not touch the lasso tip popup.
     */
    private void releaseAllPopupWindow() {
        if(mSizeSelectPopupWindow != null) {
            mSizeSelectPopupWindow.release();
        }
        if(mColorSelectPopupWindow != null) {
            mColorSelectPopupWindow.release();
        }
        if(mEraseSelectPopupWindow != null) {
            mEraseSelectPopupWindow.release();
        }
        if(mLassoSelectPopupWindow != null) {
            mLassoSelectPopupWindow.release();
        }
        if(mSettingSelectPopupWindow != null) {
            mSettingSelectPopupWindow.release();
        }
        if(mBrushFavoritesPopupWindow != null) {
            mBrushFavoritesPopupWindow.release();
        }
    }

    /**
     * Null is a no-op. The animator is cancelled before its listeners are removed, so its cancel
     * and end callbacks still run once. Afterwards no listener is left attached.
     */
    private void releaseValueAnimator(ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            return;
        }
        if (valueAnimator.isRunning() || valueAnimator.isStarted()) {
            valueAnimator.cancel();
        }
        valueAnimator.removeAllListeners();
        valueAnimator.removeAllUpdateListeners();
    }

    /**
     * Does nothing unless a parent was set and the picker was added to it. If removeView throws,
     * isAddToViewGroup stays true, and the NullPointerException from a null mEasyPicker is
     * swallowed by the same catch. The usage reporting after the try runs even when removal
     * failed.
     */
    private void removeToViewGroup() {
        if (mParentViewGroup == null) {
            return;
        }

        if (!isAddToViewGroup) {
            return;
        }

        try {
            mParentViewGroup.removeView(this);
            if (mBrushFavoritesSideView != null) {
                mParentViewGroup.removeView(mBrushFavoritesSideView);
            }
            mEasyPicker.release();
            mEasyPicker = null;
            isAddToViewGroup = false;
            LogUtil.d(TAG, "removeToViewGroup success");
        } catch (Exception e) {
            LogUtil.e(TAG, "removeToViewGroup error", e);
        }
        VCodeUtils.putPenInfo(getContext(), "2");
        StylusUseTimeConfig.setDurEndTime(System.currentTimeMillis());
        VCodeUtils.stylusUseTimeVCodeEvent(mContext);
    }

    /**
     * Only applies when the context is an Activity and the picker was added to its window. Unlike
     * removeToViewGroup, mEasyPicker is released outside the try, so a null picker here throws to
     * the caller. The decor view is cast to FrameLayout.
     */
    private void removeToWindow() {
        if (!(mContext instanceof Activity)) {
            return;
        }

        if (!isAddToWindow) {
            return;
        }

        Window window = ((Activity) mContext).getWindow();
        if (window == null) {
            return;
        }

        mEasyPicker.release();
        mEasyPicker = null;

        try {
            FrameLayout frameLayout = (FrameLayout) window.getDecorView();
            frameLayout.removeView(this);
            isAddToWindow = false;
            LogUtil.d(TAG, "removeToWindow success");
        } catch (Exception e) {
            LogUtil.e(TAG, "removeToWindow error", e);
        }
        // The end time is stored before the usage event is sent, so the event is reported with
        // this session's end.
        VCodeUtils.putPenInfo(getContext(), "2");
        StylusUseTimeConfig.setDurEndTime(System.currentTimeMillis());
        VCodeUtils.stylusUseTimeVCodeEvent(mContext);
    }

    /**
     * Besides clearing the selection, the two "more" circles are repainted white, dropping any
     * custom colour shown on them.
     */
    private void resetColorSelect() {
        mBlackColorView.setSelected(false);
        mRedColorView.setSelected(false);
        mOrangeColorView.setSelected(false);
        mGreenColorView.setSelected(false);
        mBlueColorView.setSelected(false);
        mMoreColorView.setSelected(false);
        mMoreColorView.setDrawColor(Color.WHITE);
        mMoreExtColorView.setSelected(false);
        mMoreExtColorView.setDrawColor(Color.WHITE);
    }

    /**
     * Enum ordinals are persisted, so reordering or inserting constants in PickerStatus,
     * PickerLocation or MiniPickerLocation changes the meaning of saved values. The key
     * "mini_picker_Location" must keep its exact spelling, including the capital L, to read values
     * saved earlier.
     */
    private void saveLocationAndStatus() {
        SPUtils.saveInt(getContext(), "picker_status", mPickerStatus.ordinal());
        SPUtils.saveInt(getContext(), "picker_location", mCurPickerLocation.ordinal());
        SPUtils.saveInt(getContext(), "mini_picker_Location", mCurMiniPickerLocation.ordinal());
    }

    /**
     * Sets night mode 0 on each picker view one by one. A view added to the picker needs an entry
     * here to get the same mode.
     */
    private void setAutoNightModeDisable() {
        mRootLayout.setNightMode(0);
        mTipView.setNightMode(0);
        mCenterView.setNightMode(0);
        mShadowLayout.setNightMode(0);
        mTargetLayout.setNightMode(0);
        mTargetImgLayout.setNightMode(0);
        mTargetImageViewShadow.setNightMode(0);
        mTargetImageViewColor.setNightMode(0);
        mTargetImageView.setNightMode(0);
        mTargetCenterView.setNightMode(0);
        mContentLayout.setNightMode(0);
        mUndoRedoLayout.setNightMode(0);
        mUndoImageView.setNightMode(0);
        mRedoImageView.setNightMode(0);
        mPenScrollView.setNightMode(0);
        mBallPointPenLayout.setNightMode(0);
        mBallPointPenImageViewShadow.setNightMode(0);
        mBallPointPenImageView.setNightMode(0);
        mBallPointPenImageViewColor.setNightMode(0);
        mFountainLayout.setNightMode(0);
        mFountainPenImageViewShadow.setNightMode(0);
        mFountainPenImageView.setNightMode(0);
        mFountainPenImageViewColor.setNightMode(0);
        mPencilLayout.setNightMode(0);
        mPencilImageViewShadow.setNightMode(0);
        mPencilImageView.setNightMode(0);
        mPencilImageViewColor.setNightMode(0);
        mWaterLayout.setNightMode(0);
        mWatercolorPenImageViewShadow.setNightMode(0);
        mWatercolorPenImageView.setNightMode(0);
        mWatercolorPenImageViewColor.setNightMode(0);
        mMarkPenLayout.setNightMode(0);
        mMarkPenImageViewShadow.setNightMode(0);
        mMarkPenImageView.setNightMode(0);
        mMarkPenImageViewColor.setNightMode(0);
        mLassoLayout.setNightMode(0);
        mLassoImageViewShadow.setNightMode(0);
        mLassoImageView.setNightMode(0);
        mEraseLayout.setNightMode(0);
        mEraseImageViewShadow.setNightMode(0);
        mEraseImageView.setNightMode(0);
        mLeftPenMaskView.setNightMode(0);
        mRightPenMaskView.setNightMode(0);
        mColorLayout.setNightMode(0);
        mBlackColorView.setNightMode(0);
        mRedColorView.setNightMode(0);
        mOrangeColorView.setNightMode(0);
        mGreenColorView.setNightMode(0);
        mBlueColorView.setNightMode(0);
        mMoreColorView.setNightMode(0);
        mMoreExtColorView.setNightMode(0);
        mSettingLayout.setNightMode(0);
        mSettingView.setNightMode(0);
        mFavoriteImageView.setNightMode(0);
    }

    /**
     * The extended "more" circle is always selected and tinted. The regular "more" circle only
     * changes when isShowMore is true.
     */
    private void setCircleColor(int color, boolean isShowMore) {
        if (isShowMore) {
            mMoreColorView.setSelected(true);
            mMoreColorView.setDrawColor(color);
        }
        mMoreExtColorView.setSelected(true);
        mMoreExtColorView.setDrawColor(color);
    }

    /**
     * Hides the shadow of the given tool layout. A view that matches no tool layout is ignored.
     */
    private void setCurrentNoShadow(ViewGroup currentView) {
        if (currentView == mBallPointPenLayout) {
            mBallPointPenImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mFountainLayout) {
            mFountainPenImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mPencilLayout) {
            mPencilImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mWaterLayout) {
            mWatercolorPenImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mMarkPenLayout) {
            mMarkPenImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mLassoLayout) {
            mLassoImageViewShadow.setVisibility(INVISIBLE);
        } else if (currentView == mEraseLayout) {
            mEraseImageViewShadow.setVisibility(INVISIBLE);
        }
    }

    /**
     * No-op on devices without stylus support or while no DoodleView is attached.
     */
    private void setHandWritingEnable(boolean isEnable) {
        if (!DeviceUtil.isStylusSupported()) {
            return;
        }
        if (mDoodleView == null) {
            return;
        }
        mDoodleView.setHandWritingEnable(isEnable);
    }

    /**
     * Returns early when the state is unchanged, so the popups are not rebuilt or re-shown for
     * repeated notifications. A showing size or erase popup is shown again so its
     * pressure-sensitive section change takes effect.
     */
    private void setIsBluetoothPenConnected(boolean isConnected) {
        if (isConnected == mIsBluetoothPenConnected) {
            return;
        }
        LogUtil.d(TAG, "setIsBluetoothPenConnected to " + isConnected);
        mIsBluetoothPenConnected = isConnected;
        if (mSizeSelectPopupWindow != null) {
            mSizeSelectPopupWindow.showPressureSensitiveIfNeed(isConnected);
            if (mSizeSelectPopupWindow.isShowing()) {
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            }
        }
        if (mEraseSelectPopupWindow != null) {
            mEraseSelectPopupWindow.showPressureSensitiveEraserSettings(mIsBluetoothPenConnected);
            if (mEraseSelectPopupWindow.isShowing()) {
                showSelectPopupView(mEraseLayout, PopupViewType.ERASE_SELECT);
            }
        }

        if (mSettingSelectPopupWindow != null) {
            // On the DPD2106 project the setting popup's visibility is left untouched.
            if (!SystemPropertiesUtils.isProjectDPD2106()) {
                mSettingSelectPopupWindow.setVisible(true, isConnected);
            }
        }

    }

    private void setLayoutHeight(ViewGroup viewGroup, int height) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // setLayoutParams requests a new layout, so it is skipped when the height is already
        // right.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            viewGroup.setLayoutParams(layoutParams);
        }
    }

    /**
     * The unqualified LayoutParams resolves to FrameLayout.LayoutParams, inherited from
     * FrameLayout. Any other params type, such as RelativeLayout's, is left unchanged without
     * notice.
     */
    private void setLayoutMargin(ViewGroup viewGroup, int topMargin, int bottomMargin) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        if (layoutParams instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) layoutParams;
            // setLayoutParams requests a new layout, so it is only called when a margin actually
            // differs.
            if (params.topMargin != topMargin || params.bottomMargin != bottomMargin) {
                params.topMargin = topMargin;
                params.bottomMargin = bottomMargin;
                viewGroup.setLayoutParams(layoutParams);
            }
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            if (params.topMargin != topMargin || params.bottomMargin != bottomMargin) {
                params.topMargin = topMargin;
                params.bottomMargin = bottomMargin;
                viewGroup.setLayoutParams(layoutParams);
            }
        }
    }

}
