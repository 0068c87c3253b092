package com.vivo.penengine.toolpicker.view;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.easypicker.EasyPicker;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.OnPickerShowStatusListener;
import com.vivo.penengine.toolpicker.listener.OnToolPickerMoveListener;
import com.vivo.penengine.toolpicker.listener.UndoRedoClickListener;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener,
        DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    private final Context mContext;
    private PickerStatus mPickerStatus;
    private Pen mCurrentPen;
    private boolean mSpecialSceneRaiseEnabled;

    private CustomFrameLayout mPencilLayout, mBallPointPenLayout, mFountainLayout, mWaterLayout, mEraseLayout, mMarkPenLayout;
    private FrameLayout mLassoLayout;
    private boolean mHasInited;
    private boolean mIsPickerWaitingToShow;
    private boolean mForbidCloseBrushWindow;
    private EasyPicker mEasyPicker;
    private OnPickerShowStatusListener mPickerShowStatusListener;
    private OnToolPickerMoveListener mToolPickerMoveListener;
    private boolean mIsTransferUndoRedoControl;
    private DoodleView mDoodleView;
    private UndoRedoClickListener mUndoRedoClickListener;

    public void setPenWithAnimator(int pen, int alpha, int color, Pen.SizeLevel sizeLevel,
                                   String colorMode, String colorLocation) {
        if (mDoodleView == null) {
            return;
        }
        // Skip when type, alpha, color and size level all match the current pen. Color mode and
        // location are not compared.
        if (mCurrentPen != null && mCurrentPen.getPenType() == pen && mCurrentPen.getPenAlpha() == alpha
                && mCurrentPen.getPenColor() == color && mCurrentPen.getSizeLevel() == sizeLevel) {
            return;
        }

        // Clamp alpha to 0..255: 300 becomes 255 and -5 becomes 0. The equality check above runs
        // on the unclamped value.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }

        ViewGroup penLayout = getTargetPenView(pen);
        if (penLayout == null) {
            return;
        }

        // Alpha, color and size level are stored before any branch, so every path below, including
        // the narrowed one, reads the new values.
        PenDataManager.setPenAlpha(mContext, pen, alpha);
        PenDataManager.setPenColor(mContext, pen, color);
        PenDataManager.setPenSizeLevel(mContext, pen, sizeLevel);

        // Same type: reapply the current pen to pick up the values stored above. Color mode and
        // location are stored only on this path.
        if (pen == mCurrentPen.getPenType()) {
            setPenInternal(mCurrentPen);
            PenDataManager.setPenColorMode(mContext, pen, colorMode);
            PenDataManager.setPenColorLocation(mContext, pen, colorLocation);
            return;
        }
        // Switching between pen types 6 and 7 only changes the stored current type and reapplies
        // the current pen; no tool click is simulated.
        if ((pen == 6 && mCurrentPen.getPenType() == 7)
                || (pen == 7 && mCurrentPen.getPenType() == 6)) {
            PenDataManager.setCurrentPenType(mContext, pen, false);
            setPenInternal(mCurrentPen);
            return;
        }

        // While narrowed, update the narrowed view directly instead of clicking a tool layout.
        if (mPickerStatus == PickerStatus.NARROWED) {
            updatePenInNarrowed(penLayout);
            return;
        }

        // Each pen type except the eraser sets mForbidCloseBrushWindow before its click; the
        // eraser and unknown types go through mEraseLayout without setting it.
        if (pen == 1) {
            mForbidCloseBrushWindow = true;
            mBallPointPenLayout.callOnClick();
        } else if (pen == 2) {
            mForbidCloseBrushWindow = true;
            mFountainLayout.callOnClick();
        } else if (pen == 4) {
            mForbidCloseBrushWindow = true;
            mPencilLayout.callOnClick();
        } else if (pen == 5) {
            mForbidCloseBrushWindow = true;
            mWaterLayout.callOnClick();
        } else if (pen == 3) {
            mForbidCloseBrushWindow = true;
            mMarkPenLayout.callOnClick();
        } else if (pen == 8) {
            mForbidCloseBrushWindow = true;
            mLassoLayout.callOnClick();
        } else if (pen == 6) {
            mEraseLayout.callOnClick();
        } else {
            mEraseLayout.callOnClick();
        }
    }

    public void setSpecialSceneRaiseEnabled(boolean enabled) {
        // No-op when unchanged, so the layout is not refitted for a repeated value.
        if (mSpecialSceneRaiseEnabled == enabled) {
            return;
        }
        mSpecialSceneRaiseEnabled = enabled;
        LogUtil.i(TAG, "setSpecialSceneRaiseEnabled: " + enabled);
        // The raise flag must be set before fitNavigationBar and the shadow update, which run
        // after it. Size is corrected only when fully expanded.
        DisplayUtil.setForceRaiseEnabled(enabled);
        fitNavigationBar();
        updateShadowRadiusMode();
        if (mPickerStatus == PickerStatus.EXPANDED) {
            realCorrectPickerSize();
        }
    }

    public void setUndoRedoClickListener(UndoRedoClickListener undoRedoClickListener) {
        // Ignored unless transferUndoRedoControl(true) was called earlier; the listener is not
        // kept for later.
        if (!mIsTransferUndoRedoControl) {
            return;
        }
        mUndoRedoClickListener = undoRedoClickListener;
        mEasyPicker.registerUndoRedoClickListener(undoRedoClickListener);
    }

    private enum PopupViewType {
        SIZE_SELECT, ERASE_SELECT, SETTING_SELECT, COLOR_SELECT, BRUSH_FAVORITES, LASSO_TIP, LASSO_SELECT;

    }

    private interface OnAnimatorEndCallback {
        void onAnimatorEnd();
    }

    public enum PickerStatus {
        /**
         * 收起动画执行中
         */
        NARROWING,
        /**
         * 处于收起状态
         */
        NARROWED,
        /**
         * 展开动画执行中
         */
        EXPANDING,
        /**
         * 处于展开状态
         */
        EXPANDED
    }

    private enum ShowStatus {
        /**
         * 未执行过显示或隐藏
         */
        NONE,
        /**
         * 执行过显示
         */
        SHOWED,
        /**
         * 执行过隐藏
         */
        HIDDEN
    }

    public enum PickerLocation {
        /**
         * 未知模式
         */
        NONE,
        /**
         * 左居中
         */
        LEFT_CENTER,
        /**
         * 顶居中
         */
        TOP_CENTER,
        /**
         * 右居中
         */
        RIGHT_CENTER,
        /**
         * 底居中
         */
        BOTTOM_CENTER
    }

    public enum MiniPickerLocation {
        /**
         * 未知模式
         */
        NONE,
        /**
         * 左上角
         */
        LEFT_TOP,
        /**
         * 左下角
         */
        LEFT_BOTTOM,
        /**
         * 右上角
         */
        RIGHT_TOP,
        /**
         * 右下角
         */
        RIGHT_BOTTOM
    }

    public enum PickerMoveLocation {
        /**
         * 左居中
         */
        LEFT_CENTER,
        /**
         * 顶居中
         */
        TOP_CENTER,
        /**
         * 右居中
         */
        RIGHT_CENTER,
        /**
         * 底居中
         */
        BOTTOM_CENTER,
        /**
         * 左上角
         */
        LEFT_TOP,
        /**
         * 中间
         */
        CENTER_CENTER,
        /**
         * 左下角
         */
        LEFT_BOTTOM,
        /**
         * 右上角
         */
        RIGHT_TOP,
        /**
         * 右下角
         */
        RIGHT_BOTTOM
    }

    private enum LayoutMode {
        FULL_WITH_COLOR,
        SPLIT_WITH_COLOR,
        SPLIT_WITHOUT_COLOR,
        SCROLLABLE;
    }

    private interface OnReboundCallback {
        void onReboundXUpdate(float deltaX);

        void onReboundYUpdate(float deltaY);

        void onFlingEnd();

        void onReboundEnd();
    }

    private class MainHandler extends Handler {

        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this), "receive msg " + msg.what);
            // Drop queued copies of this message so a burst of identical requests runs only once.
            removeMessages(msg.what);
            if (msg.what == 1) {
                // Before the first size change arrives, defer the resize and mark the picker as
                // waiting to init.
                if (VivoToolPicker.isFirstInUseForSizeChange(VivoToolPicker.this)) {
                    LogUtil.d(VivoToolPicker.getTag(VivoToolPicker.this), "size change is not callback, so return");
                    VivoToolPicker.setIsWaitingToInit(VivoToolPicker.this, true);
                    return;
                }
                VivoToolPicker.updatePickerSize(VivoToolPicker.this);
                VivoToolPicker.invokeSetTargetViewClipBounds(VivoToolPicker.this);
                VivoToolPicker.updatePickerState(VivoToolPicker.this, false, true);
            } else if (msg.what == 2) {
                VivoToolPicker.invokeRealUpdatePickerLocationForNarrow(VivoToolPicker.this);
                // arg1 == 1 also shows the picker; arg2 == 1 also makes it visible. The location
                // update always runs first.
                if (msg.arg1 == 1) {
                    VivoToolPicker.callRealShowPicker(VivoToolPicker.this);
                }
                if (msg.arg2 == 1) {
                    VivoToolPicker.updatePickerVisibility(VivoToolPicker.this, true);
                }
            } else if (msg.what == 3) {
                VivoToolPicker.invokeRealUpdatePickerLocationForExpand(VivoToolPicker.this);
                if (msg.arg1 == 1) {
                    VivoToolPicker.callRealShowPicker(VivoToolPicker.this);
                }
                if (msg.arg2 == 1) {
                    VivoToolPicker.updatePickerVisibility(VivoToolPicker.this, true);
                }
            } else if (msg.what == 4) {
                // Reset the state before hiding, so a later show starts from the reset state.
                VivoToolPicker.resetPickerState(VivoToolPicker.this);
                VivoToolPicker.updatePickerVisibility(VivoToolPicker.this, false);
            } else if (msg.what == 5) {
                VivoToolPicker.updatePickerState(VivoToolPicker.this, true, false);
                VivoToolPicker.applyPickerLayout(VivoToolPicker.this, true, false);
            } else if (msg.what == 6) {
                VivoToolPicker.callRealHidePicker(VivoToolPicker.this);
                VivoToolPicker.callHideSideView(VivoToolPicker.this);
            } else if (msg.what == 7) {
                VivoToolPicker.refreshPickerLayout(VivoToolPicker.this);
            }
        }
    }

    private final MainHandler mMainHandler;
    /**
     * The hash code keeps log lines from separate picker instances apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    public void show() {
        LogUtil.d(TAG, "show: has inited=" + mHasInited);
        // Before init, only remember the request. Clearing pending 5s first collapses repeated
        // calls into a single show.
        if (mHasInited) {
            mMainHandler.removeMessages(5);
            mMainHandler.sendEmptyMessage(5);
        } else {
            mIsPickerWaitingToShow = true;
        }
    }

    public void transferUndoRedoControl(boolean isTransferUndoRedoControl) {
        // Calls setUndoRedoClickListener made before this one returned without storing their
        // listener, so this must come first.
        mIsTransferUndoRedoControl = isTransferUndoRedoControl;
        mEasyPicker.transferUndoRedoControl(mIsTransferUndoRedoControl);
    }

    public void unregisterOnPickerShowStatusListener() {
        mPickerShowStatusListener = null;
    }

    public void unregisterToolPickerMoveListener() {
        mToolPickerMoveListener = null;
    }
}
