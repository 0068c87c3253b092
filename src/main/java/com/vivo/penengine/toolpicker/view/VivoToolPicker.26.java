package com.vivo.penengine.toolpicker.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.popupwindow.BrushFavoritesPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.easypicker.EasyPicker;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.OnClickClearAllListener;
import com.vivo.penengine.toolpicker.listener.OnPickerShowStatusListener;
import com.vivo.penengine.toolpicker.listener.OnToolPickerMoveListener;
import com.vivo.penengine.toolpicker.listener.UndoRedoClickListener;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import java.util.Set;

/**
 * Floating tool picker that keeps one Pen per drawing type and mirrors changes coming from
 * PenDataManager, the DoodleView and stylus gestures. Type numbers used throughout: 1 ballpoint, 2
 * fountain, 3 mark, 4 pencil, 5 watercolour, 6 and 7 eraser, 8 lasso.
 */
public class VivoToolPicker extends FrameLayout implements
        View.OnClickListener,
        DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback,
        PenDataManager.PenDataChangedListener {
    private final String TAG = "VivoToolPicker_" + hashCode();
    private final Context mContext;

    private DoodleView mDoodleView;
    private Pen mCurrentPen;
    private ViewTreeObserver mDecorViewTreeObserver;
    private boolean mIsWaitingToInit;
    private boolean mIsFirstInUseForSizeChange;
    private final MainHandler mMainHandler;
    private PickerStatus mPickerStatus;
    private boolean mIsViewVisible;
    private ViewGroup mCurrentPenView;
    private boolean mNeedDismissPopupWindow;
    private boolean mIsTransferUndoRedoControl;
    private boolean mCanUndoInTransferMode;
    private boolean mCanRedoInTransferMode;
    private final Set<Integer> mEnablePenTypes;


    private Pen mBallPointPen;
    private Pen mFountainPen;
    private Pen mPencil;
    private Pen mWatercolorPen;
    private Pen mMarkPen;
    private boolean mPenChangeFromInternal;

    private CustomFrameLayout mBallPointPenLayout;
    private CustomFrameLayout mFountainLayout;
    private CustomFrameLayout mPencilLayout;
    private CustomFrameLayout mWaterLayout;
    private CustomFrameLayout mMarkPenLayout;
    private FrameLayout mLassoLayout;
    private CustomFrameLayout mEraseLayout;

    private CircleColorView mBlackColorView;
    private CircleColorView mRedColorView;
    private CircleColorView mOrangeColorView;
    private CircleColorView mGreenColorView;
    private CircleColorView mBlueColorView;
    private CircleColorView mMoreColorView;
    private CircleColorView mMoreExtColorView;

    private boolean mIsPointErase;
    private OnAnimatorEndCallback mNarrowEndCallback;
    private OnAnimatorEndCallback mRotationEndCallback;
    private OnAnimatorEndCallback mTranslationEndCallback;
    private OnReboundCallback mReboundCallback;
    private boolean mSpecialSceneRaiseEnabled;
    private OnPickerShowStatusListener mPickerShowStatusListener;
    private UndoRedoClickListener mUndoRedoClickListener;
    private SettingSelectPopupWindow mSettingSelectPopupWindow;
    private LassoSelectPopupWindow mLassoSelectPopupWindow;

    private boolean mIsLassoColorSetEmpty;

    private final ViewTreeObserver.OnWindowFocusChangeListener mOnWindowFocusChangeListener;

    private BrushFavoritesPopupWindow mBrushFavoritesPopupWindow;
    private BrushFavoritesSideView mBrushFavoritesSideView;
    private final BroadcastReceiver mFreeFormStatusReceiver;
    private WindowUtil.ActivityWindowState mLastWindowState;
    private WindowUtil.ActivityWindowState mLastWindowStateForSideView;

    private FilletManager.FilletStatusListener mFilletStatusListener;

    private final VivoStylusGestureManager.PenConnectionCallback mPenConnectionCallback;
    private final VivoStylusGestureManager.ServiceConnectionCallback mServiceConnectionCallback;

    private final ContentObserver mContentObserver;
    private boolean mIsAutoMiniSwitchOn;

    private OnClickClearAllListener mClearAllListener;

    private OnToolPickerMoveListener mToolPickerMoveListener;

    private EasyPicker mEasyPicker;

    private VelocityTracker mVelocityTracker;

    /**
     * Tears the picker down. After this call, mEasyPicker is null and the listeners are cleared,
     * so onResume, setCanUndo and setCanRedo must not be called.
     */
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // Force raise is switched off only if this instance turned it on.
        if (mSpecialSceneRaiseEnabled) {
            mSpecialSceneRaiseEnabled = false;
            DisplayUtil.setForceRaiseEnabled(false);
        }
        FreeFormUtil.unregisterStatusReceiver(mContext, mFreeFormStatusReceiver);
        WindowUtil.removeWindowFocusListener(mDecorViewTreeObserver, mOnWindowFocusChangeListener);
        closeColorPicker();
        removeToWindow();
        removeToViewGroup();
        setUserMovePicker(false);
        if (mDoodleView != null) {
            mDoodleView.unregisterDrawStatusListener(this);
        }
        if (mEasyPicker != null) {
            mEasyPicker.release();
            mEasyPicker = null;
        }
        saveLocationAndStatus();
        releaseAllPopupWindow();
        dismissPopupWindow();
        // Drops every queued message, so no deferred init (1) or resize (4) work runs against a
        // destroyed picker.
        mMainHandler.removeCallbacksAndMessages(null);
        stopAllAnimator();
        mNarrowEndCallback = null;
        mRotationEndCallback = null;
        mReboundCallback = null;
        mTranslationEndCallback = null;
        mEnablePenTypes.clear();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        getContext().getContentResolver().unregisterContentObserver(mContentObserver);
        mDecorViewTreeObserver = null;
        VivoStylusGestureManager.getInstance(mContext).unregisterServiceConnectionCallback(mServiceConnectionCallback);
        VivoStylusGestureManager.getInstance(mContext).unregisterPenConnectionCallback(mPenConnectionCallback);
        VivoStylusGestureManager.getInstance(mContext).unregisterGestureCallback(this);
        FilletManager.getInstance().unregisterFilletStatusListener(mFilletStatusListener);
        VThemeIconUtils.release();
        if (mBrushFavoritesSideView != null) {
            mBrushFavoritesSideView.onDestroy();
        }
        mClearAllListener = null;
        mUndoRedoClickListener = null;
        mPickerShowStatusListener = null;
        PenDataManager.unregisterPenDataChangedListener(this);

        ReflectUtil.unregisterDeviceStateCallback(mContext);
    }

    @Override
    public void onDrawLineEnableChanged(boolean enable) {
        if (mDoodleView != null) {
            mDoodleView.enableMarkPenDrawLine(enable);
        }
    }

    @Override
    public void onEraseNoneTape() {

    }

    @Override
    public void onEraserPressureSensitivityChanged(int level) {
        if (mDoodleView != null) {
            mDoodleView.setEraserPressureSensitivity(level);
        }
    }

    @Override
    public void onEraserTypeChanged(boolean isErasePoint) {
        mIsPointErase = isErasePoint;
    }

    @Override
    public void onFavoriteSideViewShowChanged(boolean isShow) {
        // Whether the side view shows depends on PenDataManager, which also looks at the list
        // size. isShow is used only for the reported event.
        showBrushFavoritesSideView(PenDataManager.isShowFavoriteSideViewConsiderListSize(mContext));
        VCodeUtils.toolPickerSwitchOperationVCodeEvent("12", isShow ? "1" : "0", mContext);
        if (mBrushFavoritesPopupWindow != null && mBrushFavoritesPopupWindow.isShowing()) {
            mBrushFavoritesPopupWindow.dismiss();
        }
    }

    @Override
    public void onFountainPenPressureSensitivityChanged(float sensitivity) {
        if (mDoodleView != null) {
            mDoodleView.setFountainPressureSensitivity(sensitivity);
        }
    }

    /**
     * Only gestures 3 and 32 switch tools. Any other gesture returns false so it is not reported
     * as handled.
     */
    @Override
    public boolean onGesture(int gesture) {
        if (gesture != 3 && gesture != 32) {
            return false;
        }
        return stylusGestureClickSwitchTool(gesture);
    }

    @Override
    public void onLassoSelectPictureEnableChanged(boolean selectPicture) {
        if (mLassoSelectPopupWindow != null) {
            mLassoSelectPopupWindow.setLassoSelectPictureEnable(selectPicture);
        }
    }

    @Override
    public void onLassoSelectTextBoxEnableChanged(boolean selectTextBox) {
        if (mLassoSelectPopupWindow != null) {
            mLassoSelectPopupWindow.setLassoSelectTextBoxEnable(selectTextBox);
        }
    }

    /**
     * Single-colour lasso selections highlight the matching swatch. A selection with several
     * colours enables the swatches but highlights none.
     */
    @Override
    public void onLassoSelected(Set<Integer> colorSet) {
        // colour selection only applies while the lasso tool is active
        if (mCurrentPen.getPenType() != 8) {
            mIsLassoColorSetEmpty = true;
            return;
        }
        // Clears the previous highlight first, so a new selection never leaves an old swatch
        // selected.
        resetColorSelect();
        if (colorSet != null && !colorSet.isEmpty()) {
            mIsLassoColorSetEmpty = false;
            enableColorSelect(true);
            if (colorSet.size() == 1) {
                // get() cannot fail here because the set was checked to be non-empty.
                int color = colorSet.stream().findFirst().get();
                // When the extra swatch is visible it always takes the colour, even if a preset
                // swatch matches.
                if (mMoreExtColorView.getVisibility() == VISIBLE) {
                    mMoreExtColorView.setSelected(true);
                    mMoreExtColorView.setDrawColor(color);
                } else if ( color == mBlackColorView.getDrawColor()){
                    mBlackColorView.setSelected(true);
                } else if (color == mRedColorView.getDrawColor()){
                    mRedColorView.setSelected(true);
                } else if (color == mOrangeColorView.getDrawColor()){
                    mOrangeColorView.setSelected(true);
                } else if (color == mGreenColorView.getDrawColor()){
                    mGreenColorView.setSelected(true);
                } else if (color == mBlueColorView.getDrawColor()){
                    mBlueColorView.setSelected(true);
                } else {
                    mMoreColorView.setSelected(true);
                    mMoreColorView.setDrawColor(color);
                }
            }
        } else {
            mIsLassoColorSetEmpty = true;
            enableColorSelect(false);
        }
    }

    @Override
    public void onPathLoaded(boolean canRemoveData) {
        updateRedoAndUndo();
    }

    /**
     * Only the five drawing pens hold an alpha. Alpha changes for lasso and eraser types are
     * ignored.
     */
    @Override
    public void onPenAlphaChanged(int penType, int alpha) {
        if (penType == 1) {
            mBallPointPen.setPenAlpha(alpha);
        } else if (penType == 2) {
            mFountainPen.setPenAlpha(alpha);
        } else if (penType == 4) {
            mPencil.setPenAlpha(alpha);
        } else if (penType == 5) {
            mWatercolorPen.setPenAlpha(alpha);
        } else if (penType == 3) {
            mMarkPen.setPenAlpha(alpha);
        }
    }

    /**
     * Reacts to a pen change reported by PenDataManager. When the picker caused the change itself,
     * mPenChangeFromInternal swallows exactly one callback and clears itself, so the switch is not
     * applied twice.
     */
    @Override
    public void onPenChange(int penType) {
        if (mPenChangeFromInternal) {
            mPenChangeFromInternal = false;
            return;
        }
        // -1 carries no pen, so there is nothing to switch to.
        if (penType == -1) {
            return;
        }
        LogUtil.d(TAG, "onPenChange: pen=" + penType + ", current type=" + mCurrentPen.getPenType());
        ViewGroup newPenView = null;

        if (penType == 1) {
            newPenView = mBallPointPenLayout;
        } else if (penType == 2) {
            newPenView = mFountainLayout;
        } else if (penType == 4) {
            newPenView = mPencilLayout;
        } else if (penType == 5) {
            newPenView = mWaterLayout;
        } else if (penType == 3) {
            newPenView = mMarkPenLayout;
        } else if (penType == 8) {
            newPenView = mLassoLayout;
        } else if (penType == 6) {
            newPenView = mEraseLayout;
        } else if (penType == 7) {
            newPenView = mEraseLayout;
        }
        if (newPenView == null) {
            return;
        }
        if (newPenView == mCurrentPenView) {
            return;
        }

        PenDataManager.setCurrentPenType(mContext, penType, false);
        // A narrowed picker swaps the pen view in place. In any other state the switch is
        // animated.
        if (mPickerStatus == PickerStatus.NARROWED) {
            updatePenInNarrowed(newPenView);
        } else {
            startPenSwitchAnimator(newPenView);
        }
    }

    /**
     * Same type mapping as for alpha. The swatches are refreshed even when the type is not a
     * drawing pen.
     */
    @Override
    public void onPenColorChanged(int penType, int penColor) {
        if (penType == 1) {
            mBallPointPen.setPenColor(penColor);
        } else if (penType == 2) {
            mFountainPen.setPenColor(penColor);
        } else if (penType == 4) {
            mPencil.setPenColor(penColor);
        } else if (penType == 5) {
            mWatercolorPen.setPenColor(penColor);
        } else if (penType == 3) {
            mMarkPen.setPenColor(penColor);
        }
        updateColorSelect();
    }

    @Override
    public void onPenColorLocationChanged(int penType, String colorLocation) {
        if (penType == 1) {
            mBallPointPen.setColorLocation(colorLocation);
        } else if (penType == 2) {
            mFountainPen.setColorLocation(colorLocation);
        } else if (penType == 4) {
            mPencil.setColorLocation(colorLocation);
        } else if (penType == 5) {
            mWatercolorPen.setColorLocation(colorLocation);
        } else if (penType == 3) {
            mMarkPen.setColorLocation(colorLocation);
        }
        updateColorSelect();
        updateColorSelectPopupWindow();
    }

    @Override
    public void onPenColorModeChanged(int penType, String colorMode) {
        if (penType == 1) {
            mBallPointPen.setColorMode(colorMode);
        } else if (penType == 2) {
            mFountainPen.setColorMode(colorMode);
        } else if (penType == 4) {
            mPencil.setColorMode(colorMode);
        } else if (penType == 5) {
            mWatercolorPen.setColorMode(colorMode);
        } else if (penType == 3) {
            mMarkPen.setColorMode(colorMode);
        }
        updateColorSelect();
        updateColorSelectPopupWindow();
    }

    @Override
    public void onPenSizeLevelChanged(int penType, Pen.SizeLevel sizeLevel) {
        if (penType == 1) {
            mBallPointPen.setSizeLevel(sizeLevel);
        } else if (penType == 2) {
            mFountainPen.setSizeLevel(sizeLevel);
        } else if (penType == 4) {
            mPencil.setSizeLevel(sizeLevel);
        } else if (penType == 5) {
            mWatercolorPen.setSizeLevel(sizeLevel);
        } else if (penType == 3) {
            mMarkPen.setSizeLevel(sizeLevel);
        }
    }

    @Override
    public void onPressureSensitiveEraserEnableChanged(boolean enable) {
        if (mDoodleView != null) {
            mDoodleView.setPressureSensitiveEraserEnabled(enable);
        }
    }

    @Override
    public void onRecentColorChanged() {

    }

    public void onResume() {
        if (mNeedDismissPopupWindow) {
            dismissPopupWindow();
        }
        mNeedDismissPopupWindow = false;

        // The writing-pen switch defaults to on (1) unless the project is DPD2106, where it
        // defaults to off (0).
        boolean isWritingPenSwitchOn = Settings.System.getInt(getContext().getContentResolver(),
                "vivo_pen_graffiti_switch", !SystemPropertiesUtils.isProjectDPD2106() ? 1 : 0) == 1;

        // On devices without stylus support, auto-minimise is read from the app's shared
        // preferences. Otherwise it is read from the secure setting.
        if (!DeviceUtil.isStylusSupported()) {
            mIsAutoMiniSwitchOn = SPUtils.getBoolean(mContext, "picker_auto_mini_enable", false);
        } else {
            mIsAutoMiniSwitchOn = Settings.Secure.getInt(getContext().getContentResolver(),
                    "vivo_pen_auto_mini_switch", 0) == 1;
        }
        if (mSettingSelectPopupWindow != null) {
            mSettingSelectPopupWindow.setWritingPenSwitchChecked(isWritingPenSwitchOn);
            mSettingSelectPopupWindow.setAutoMinimiseChecked(mIsAutoMiniSwitchOn);
        }

        // Handwriting is enabled exactly when the writing-pen switch is off.
        setHandWritingEnable(!isWritingPenSwitchOn);
        initOrUpdatePen();
        fitNavigationBar();

        updateImageResource();
        updateImageResourceForOnConfigurationChanged();

        updateSideViewLocation(false, false);
        // mEasyPicker is dereferenced without a null check, so this relies on onDestroy not having
        // run.
        mEasyPicker.onResume();
    }

    @Override
    public void onSave(boolean popMode, String galleryUri) {

    }

    /**
     * The first size change only records the window state. If initialisation was deferred, it is
     * restarted here through message 1. Every later size change stops animators, dismisses popups
     * and schedules message 4.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        LogUtil.d(TAG, "onSizeChanged: w=" + width + ", h=" + height);
        if (mEasyPicker != null) {
            mEasyPicker.handleSizeChange();
        }
        closeColorPicker();
        if (mIsFirstInUseForSizeChange) {
            mIsFirstInUseForSizeChange = false;
            mLastWindowState = WindowUtil.determineCurrentActivityWindowState(mContext, ReflectUtil.sIsInnerDisplayForFold);
            mLastWindowStateForSideView = mLastWindowState;
            if (mIsWaitingToInit) {
                LogUtil.d(TAG, "size change callback, init again");
                mIsWaitingToInit = false;
                // Removing a pending message before sending keeps at most one queued. A burst of
                // size changes therefore runs the handler only once.
                mMainHandler.removeMessages(1);
                mMainHandler.sendEmptyMessage(1);
            }
            return;
        }
        stopAllAnimator();
        dismissPopupWindow();
        updateCachedSystemRaiseAmount();
        mMainHandler.removeMessages(4);
        mMainHandler.sendEmptyMessage(4);
    }

    @Override
    public void onStepChanged(StepType stepType) {
        // post() queues the update on the view's thread, after the step callback has returned.
        post(() -> updateRedoAndUndo());
    }

    @Override
    public void onTapeShowStateChanged(TapeRedrawReason tapeRedrawReason) {

    }

    @Override
    public void onTargetSwitchPenTypeChanged(int penType) {
        LogUtil.d(TAG, "onTargetSwitchPenTypeChanged: penType=" + penType);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This also fires when an ancestor's visibility changes, so it records the visibility
        // passed in for changedView.
        mIsViewVisible = visibility == VISIBLE;
    }

    public void registerOnPickerShowStatusListener(OnPickerShowStatusListener listener) {
        mPickerShowStatusListener = listener;
    }

    public void registerToolPickerMoveListener(OnToolPickerMoveListener listener) {
        mToolPickerMoveListener = listener;
    }

    /**
     * Ignored unless undo/redo control has been transferred to the caller. Relies on mEasyPicker
     * being non-null.
     */
    public void setCanRedo(boolean canRedo) {
        if (!mIsTransferUndoRedoControl) {
            return;
        }
        mCanRedoInTransferMode = canRedo;
        updateRedoAndUndo();
        mEasyPicker.setCanRedo(canRedo);
    }

    /**
     * Same rule as setCanRedo. Only takes effect in transfer mode.
     */
    public void setCanUndo(boolean canUndo) {
        if (!mIsTransferUndoRedoControl) {
            return;
        }
        mCanUndoInTransferMode = canUndo;
        updateRedoAndUndo();
        mEasyPicker.setCanUndo(canUndo);
    }

    public void setOnClickClearAllListener(OnClickClearAllListener listener) {
        mClearAllListener = listener;
    }

    /**
     * set pen status
     *
     * @param penType   画笔类型 pen type
     * @param alpha     画笔透明度 alpha
     * @param color     画笔颜色 color
     * @param sizeLevel 画笔大小档位 size level
     */
    public void setPen(int penType, int alpha, int color, Pen.SizeLevel sizeLevel) {
        // Applies a full pen state from the caller and persists it through PenDataManager. Without
        // a DoodleView nothing is changed.
        if (mDoodleView == null) {
            return;
        }
        // The equality check uses the alpha exactly as passed, before clamping. For example, alpha
        // 300 against a current 255 is not treated as equal; it is clamped to 255 below and
        // written again.
        if (mCurrentPen != null && mCurrentPen.getPenType() == penType
                && mCurrentPen.getPenAlpha() == alpha
                && mCurrentPen.getPenColor() == color
                && mCurrentPen.getSizeLevel() == sizeLevel) {
            return;
        }
        // Clamps alpha to 0..255. For example, -5 becomes 0 and 300 becomes 255.
        alpha = Math.max(alpha, 0);
        alpha = Math.min(alpha, 255);
        // An unknown type returns here, before anything is persisted.
        ViewGroup viewGroup = getTargetPenView(penType);
        if (viewGroup == null) {
            return;
        }
        PenDataManager.setPenAlpha(mContext, penType, alpha);
        PenDataManager.setPenColor(mContext, penType, color);
        PenDataManager.setPenSizeLevel(mContext, penType, sizeLevel);
        mCurrentPenView = viewGroup;
        choosePen(penType);
        // lasso and erasers have no colour mode
        if (mCurrentPen.getPenType() != 8
                && mCurrentPen.getPenType() != 6
                && mCurrentPen.getPenType() != 7) {
            // A colour that equals one of the five preset swatches is stored as mode "common" with
            // an empty location. Any other colour is stored as "grid" with location "-1".
            if (mCurrentPen.getPenColor() == mBlackColorView.getDrawColor()
                    || mCurrentPen.getPenColor() == mRedColorView.getDrawColor()
                    || mCurrentPen.getPenColor() == mOrangeColorView.getDrawColor()
                    || mCurrentPen.getPenColor() == mBlueColorView.getDrawColor()
                    || mCurrentPen.getPenColor() == mGreenColorView.getDrawColor()) {
                PenDataManager.setPenColorMode(mContext, penType, "common");
                PenDataManager.setPenColorLocation(mContext, penType, "");
            } else {
                PenDataManager.setPenColorMode(mContext, penType, "grid");
                PenDataManager.setPenColorLocation(mContext, penType, "-1");
            }
        }
        if (mCurrentPenView != null) {
            updatePenInNarrowed(viewGroup);
        }
        setTargetImageViewResource();
        setTargetImageShadow();
    }

    /**
     * NARROWING and EXPANDING are the in-between states of the animations. NARROWED and EXPANDED
     * are the resting states.
     */
    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED,
    }
}
